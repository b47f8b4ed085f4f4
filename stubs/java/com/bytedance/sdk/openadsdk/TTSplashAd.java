// Stand-in for the Pangle ad SDK (not served by any registry): a splash ad whose view is a plain coloured view with the word "Ad"; shown once it is on screen, timed over 5 s later, and a tap on it is reported as a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTSplashAd {
    /** Interaction type the callbacks pass: the ad opens a landing page. */
    static final int INTERACTION_LANDING_PAGE = 3;

    private final View mView;
    private volatile AdInteractionListener mListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    /** How long the splash counts down once shown, in ms. */
    static final long COUNTDOWN_MS = 5000;

    TTSplashAd(Context context, AdSlot slot) {
        mView = adView(context, slot.imageWidth, slot.imageHeight, new Runnable() {
            @Override
            public void run() {
                final AdInteractionListener l = mListener;
                if (l == null) return;
                l.onAdShow(mView, INTERACTION_LANDING_PAGE);
                // The countdown runs out without a skip.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        l.onAdTimeOver();
                    }
                }, COUNTDOWN_MS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                AdInteractionListener l = mListener;
                if (l != null) l.onAdClicked(mView, INTERACTION_LANDING_PAGE);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * An ad view of the given pixel size (0: match parent) with the word "Ad", that posts onShow once, when first
     * attached to a window, and runs onClick when tapped.
     */
    static View adView(Context context, int widthPx, int heightPx, final Runnable onShow, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Ad");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        int w = widthPx > 0 ? widthPx : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = heightPx > 0 ? heightPx : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        view.setMinimumWidth(Math.max(widthPx, 0));
        view.setMinimumHeight(Math.max(heightPx, 0));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                new Handler(Looper.getMainLooper()).post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
