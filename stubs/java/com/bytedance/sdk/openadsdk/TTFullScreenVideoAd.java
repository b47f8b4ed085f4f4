// Stand-in for the Pangle ad SDK (not served by any registry): a loaded full-screen video; a show plays it through once (show, complete, close) on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {
    private volatile FullScreenVideoAdInteractionListener mListener;
    private boolean mShown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    /** The ad offers no download, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showFullScreenVideoAd(Activity activity) {
        showFullScreenVideoAd(activity, null, null);
    }

    /** An ad plays once; a second show does nothing, as the API has no show-failure callback. */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        if (mShown) return;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenVideoAdInteractionListener l = mListener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            }
        });
    }
}
