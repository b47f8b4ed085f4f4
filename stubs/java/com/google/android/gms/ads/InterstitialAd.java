// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): loads an interstitial for a non-empty ad unit id, ERROR_CODE_INVALID_REQUEST otherwise; callbacks on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private volatile String mAdUnitId;
    private volatile AdListener mListener;
    private volatile boolean mLoading, mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                AdListener l = mListener;
                if (l == null) return;
                if (mLoaded) l.onAdLoaded(); else l.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Shows the loaded ad once: opened, then closed. With nothing loaded it does nothing (the API only logs). */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = mListener;
                if (l == null) return;
                l.onAdOpened();
                l.onAdClosed();
            }
        });
    }
}
