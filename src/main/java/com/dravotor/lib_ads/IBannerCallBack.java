package com.dravotor.lib_ads;

/**
 * Banner events. Each method gets the platform value of the ad.
 */
public interface IBannerCallBack {
    void OnShow(String platform);

    void OnClick(String platform);

    void OnClose(String platform);

    void OnShowFailed(String platform);
}
