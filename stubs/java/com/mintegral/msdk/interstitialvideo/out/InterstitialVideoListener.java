// Stand-in for the Mintegral ad SDK (not served by any registry): interstitial video callbacks.
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String placementId, String unitId);
    void onVideoLoadSuccess(String placementId, String unitId);
    void onVideoLoadFail(String errorMsg);
    void onAdShow();
    void onAdClose(boolean isCompleteView);
    void onShowFail(String errorMsg);
    void onVideoAdClicked(String placementId, String unitId);
    void onVideoComplete(String placementId, String unitId);
    void onEndcardShow(String placementId, String unitId);
    void onAdCloseWithIVReward(boolean isCompleteView, int rewardAlertStatus);
}
