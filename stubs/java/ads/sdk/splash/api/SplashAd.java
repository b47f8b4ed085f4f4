// Stand-in for the TopOn-style ad SDK (not served by any registry): a splash that loads for a non-empty placement id once the SDK has an app id and shows a plain coloured view in the container; onNoAdError otherwise.
package ads.sdk.splash.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;
import ads.sdk.core.common.SdkInitializer;

public class SplashAd {
    /** Error code reported for a missing app id or placement id. */
    private static final String ERROR_PLACEMENT = "2002";

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final String mPlacementId;
    private final SplashAdListener mListener;
    private volatile boolean mDestroyed;
    private View mView;

    /** Loads at once and, once loaded, shows in the container: loaded, show, then dismiss when the countdown ends. */
    public SplashAd(Activity activity, FrameLayout container, String placementId, SplashAdListener listener) {
        mActivity = activity;
        mContainer = container;
        mPlacementId = placementId;
        mListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SdkInitializer.appId) || TextUtils.isEmpty(mPlacementId)) {
                    mListener.onNoAdError(new AdError2(ERROR_PLACEMENT, "app id or placement id is empty", "", ""));
                    return;
                }
                mListener.onAdLoaded();
                show();
            }
        });
    }

    private void show() {
        mView = new View(mActivity);
        mView.setBackgroundColor(Color.DKGRAY);
        mContainer.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final AdInfo info = new AdInfo();
        mListener.onAdShow(info);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdDismiss(info);
            }
        });
    }

    /** Removes the ad view; no callback comes after it. */
    public void destroy() {
        mDestroyed = true;
        if (mView != null && mView.getParent() == mContainer) mContainer.removeView(mView);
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
