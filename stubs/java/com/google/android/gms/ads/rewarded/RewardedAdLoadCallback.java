// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): rewarded ad load callbacks.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
