package com.dravotor.lib_ads;

/**
 * Feed (express native) ad events. Each method gets the platform value of the ad.
 */
public interface IFeedCallBack {
    void OnShow(String adId);

    void OnClose(String adId, String msg);

    void OnClick(String adId);

    void OnShowFailed(String adId);

    void OnDislike(String adId);
}
