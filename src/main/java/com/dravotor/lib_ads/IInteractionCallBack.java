package com.dravotor.lib_ads;

/**
 * Interstitial (full-screen video) events. Each method gets the platform value of the ad.
 */
public interface IInteractionCallBack {
    void OnShow(String platform);

    void OnClick(String platform);

    void OnClose(String platform);

    void OnShowFailed(String platform);
}
