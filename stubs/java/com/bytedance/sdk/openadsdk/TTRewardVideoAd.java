// Stand-in for the Pangle ad SDK (not served by any registry): a loaded rewarded video; a show plays it through once (show, complete, reward, close) on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final AdSlot mSlot;
    private volatile RewardAdInteractionListener mListener;
    private boolean mShown;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** The ad offers no download, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** An ad plays once; a second show does nothing, as the API has no show-failure callback. The reward is the slot's. */
    public void showRewardVideoAd(Activity activity) {
        if (mShown) return;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener l = mListener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, mSlot.rewardAmount, mSlot.rewardName);
                l.onAdClose();
            }
        });
    }
}
