// Stand-in for the GDT (Tencent) ad SDK (not served by any registry): loads a full-screen interstitial for a non-empty placement id, onNoAD for an empty one; callbacks on the main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    /** Error code reported for a wrong parameter, such as an empty placement id. */
    private static final int ERROR_PARAMS = 4001;

    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private volatile boolean mLoaded;
    private volatile boolean mDestroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadFullScreenAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError(ERROR_PARAMS, "placement id is empty"));
                    return;
                }
                mLoaded = true;
                mListener.onADReceive();
                mListener.onVideoCached();
            }
        });
    }

    /** Plays the loaded ad once: opened, exposure, closed. With nothing loaded it does nothing (the API has no show failure). */
    public void showFullScreenAD(Activity activity) {
        if (!mLoaded) return;
        mLoaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onADOpened();
                mListener.onADExposure();
                mListener.onADClosed();
            }
        });
    }

    /** No callback comes after destroy. */
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }

    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) r.run();
            }
        });
    }
}
