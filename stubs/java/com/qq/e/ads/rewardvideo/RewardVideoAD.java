// Stand-in for the GDT (Tencent) ad SDK (not served by any registry): loads a rewarded video for a non-empty placement id, onError otherwise; callbacks on the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** Error codes reported for a wrong parameter and for a show before a successful load. */
    private static final int ERROR_PARAMS = 4001;
    private static final int ERROR_NOT_LOADED = 4014;

    private final String mPosId;
    private final RewardVideoADListener mListener;
    private volatile boolean mLoaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPosId)) {
                    mListener.onError(new AdError(ERROR_PARAMS, "placement id is empty"));
                    return;
                }
                mLoaded = true;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    /** Plays the loaded ad once: show, exposure, reward, complete, close; with nothing loaded, onError. */
    public void showAD(Activity activity) {
        final boolean loaded = mLoaded;
        mLoaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    mListener.onError(new AdError(ERROR_NOT_LOADED, "show called before a successful load"));
                    return;
                }
                mListener.onADShow();
                mListener.onADExpose();
                mListener.onReward();
                mListener.onVideoComplete();
                mListener.onADClose();
            }
        });
    }

    private void post(final Runnable r) {
        if (mListener != null) new Handler(Looper.getMainLooper()).post(r);
    }
}
