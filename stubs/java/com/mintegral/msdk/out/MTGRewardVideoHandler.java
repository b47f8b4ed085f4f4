// Stand-in for the Mintegral ad SDK (not served by any registry): loads a rewarded video for a non-empty unit id, onVideoLoadFail otherwise; callbacks on the main looper.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MTGRewardVideoHandler {
    private final String mPlacementId, mUnitId;
    private volatile RewardVideoListener mListener;
    private volatile boolean mReady;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        mPlacementId = placementId;
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = mListener;
                if (TextUtils.isEmpty(mUnitId)) {
                    l.onVideoLoadFail("unit id is empty");
                    return;
                }
                l.onLoadSuccess(mPlacementId, mUnitId);
                mReady = true;
                l.onVideoLoadSuccess(mPlacementId, mUnitId);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** Plays the loaded video once: show, complete, end card, close with a full view and the reward named by rewardId; with nothing loaded, onShowFail. */
    public void show(final String rewardId) {
        final boolean ready = mReady;
        mReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = mListener;
                if (!ready) {
                    l.onShowFail("no video loaded");
                    return;
                }
                l.onAdShow();
                l.onVideoComplete(mPlacementId, mUnitId);
                l.onEndcardShow(mPlacementId, mUnitId);
                l.onAdClose(true, rewardId, 1f);
            }
        });
    }

    private void post(Runnable r) {
        if (mListener != null) new Handler(Looper.getMainLooper()).post(r);
    }
}
