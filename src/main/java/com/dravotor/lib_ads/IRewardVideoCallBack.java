package com.dravotor.lib_ads;

/**
 * Rewarded video events. onPlayEnd means the reward was earned. Each method gets the platform
 * value of the ad.
 */
public interface IRewardVideoCallBack {
    void onLoadVideoDone(String platform);

    void onPlayStart(String platform);

    void onClick(String platform);

    void onPlayEnd(String platform);

    void onPlayCancel(String platform);

    void onClose(String platform);

    void onError(String platform, String msg);
}
