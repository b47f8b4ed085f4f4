// Stand-in for the Pangle ad SDK (not served by any registry): an express (banner/feed) ad whose view is a plain coloured view with the word "Ad" of the slot's express size; a tap on it is reported as a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {
    private final View mView;
    private final float mWidthDp, mHeightDp;
    private volatile ExpressAdInteractionListener mListener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        mWidthDp = slot.expressWidthDp;
        mHeightDp = slot.expressHeightDp;
        float density = context.getResources().getDisplayMetrics().density;
        mView = TTSplashAd.adView(context, Math.round(mWidthDp * density), Math.round(mHeightDp * density), new Runnable() {
            @Override
            public void run() {
                ExpressAdInteractionListener l = mListener;
                if (l != null) l.onAdShow(mView, TTSplashAd.INTERACTION_LANDING_PAGE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                ExpressAdInteractionListener l = mListener;
                if (l != null) l.onAdClicked(mView, TTSplashAd.INTERACTION_LANDING_PAGE);
            }
        });
    }

    /** Carousel interval for multi-ad banners; this ad has a single creative, so nothing slides. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    /** Reports onRenderSuccess with the view and its size in dp. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ExpressAdInteractionListener l = mListener;
                if (l != null) l.onRenderSuccess(mView, mWidthDp, mHeightDp);
            }
        });
    }

    public View getExpressAdView() {
        return mView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }
}
