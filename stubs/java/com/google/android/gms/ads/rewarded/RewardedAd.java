// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): loads a rewarded ad for a non-empty ad unit id, ERROR_CODE_INVALID_REQUEST otherwise; callbacks on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** RewardedAdCallback's code for a show before the ad has loaded. */
    private static final int ERROR_CODE_NOT_READY = 2;

    private final String mAdUnitId;
    private volatile boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (callback == null) return;
                if (mLoaded) callback.onRewardedAdLoaded(); else callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Plays the loaded ad once: opened, reward, closed; with nothing loaded, onRewardedAdFailedToShow. */
    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean loaded = mLoaded;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (!loaded) {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
