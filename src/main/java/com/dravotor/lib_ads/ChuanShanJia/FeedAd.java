/*
 * Loads and shows one native express feed ad from the bytedance ad SDK inside a caller's
 * FrameLayout, and keeps the last rendered ad and its view for reuse. With a view cached, showAd
 * displays it at once. If that view rendered at least intervalTime ms ago, showAd also starts a
 * background reload whose render replaces the cache but not the visible view. With nothing cached,
 * showAd loads and inserts the view when rendering succeeds. loadAd only fills the cache, and
 * closeAd sets a flag that stops a pending render from being inserted.
 */
package com.dravotor.lib_ads.ChuanShanJia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravotor.lib_ads.AdType;
import com.dravotor.lib_ads.IFeedCallBack;
import com.galvotor.buis.TTAdManagerHolder;

import java.util.Date;
import java.util.List;

public final class FeedAd {
    /**
     * Minimum age in milliseconds of the cached view before showAd starts a refresh load.
     */
    final public long intervalTime = 1000;

    public TTNativeExpressAd mCurAd;
    public TTAdNative mTTAdNative;
    public View mCurAdView;
    public IFeedCallBack mCallBack;
    public long mLastTime = 0;
    public String mCodeId;
    /**
     * Set by closeAd and cleared by showAd. A render that finishes while this is true is cached
     * but not added to its container.
     */
    public boolean isClosed;

    public FeedAd() {
    }

    /**
     * Only notifies the callback and sets the flag; a view already in the container stays where it
     * is.
     */
    public void closeAd(String codeId) {
        if (null != mCallBack) {
            mCallBack.OnClose(AdType.ChuanShanJia.value(), codeId);
        }
        isClosed = true;
    }

    /**
     * Returns 1 from the first successful render on. This class never clears mCurAdView, so the
     * count stays 1 after that.
     */
    public int getFeedAdCount() {
        if (mCurAdView != null)
            return 1;
        return 0;
    }

    /**
     * Preload path with no container and showByEnd false: a successful render only updates the
     * cache, and load errors are not reported.
     */
    public void loadAd(Context context, String codeId, int widthDP, int heightDP) {
        mCodeId = codeId;
        loadExpressAd(context, null, codeId, widthDP, heightDP, false);
    }

    public void showAd(String codeId, Context context, FrameLayout mExpressContainer, int widthDP, int heightDP, IFeedCallBack callback) {
        mCallBack = callback;
        mCodeId = codeId;
        isClosed = false;
        if (mCurAd != null && mCurAdView != null) {
            // The cached view may still sit in an earlier container, and Android rejects adding a
            // view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) mCurAdView.getParent();
            if (parent != null) {
                parent.removeView(mCurAdView);
            }
            mExpressContainer.removeAllViews();
            mExpressContainer.addView(mCurAdView);

            // Example: a view rendered at t=5000 ms and shown again at t=5600 is 600 ms old, so
            // there is no reload. At t=6200 it is 1200 ms old, so a reload starts with showByEnd
            // false, and its view only replaces the cache for the next call.
            if (new Date().getTime() - mLastTime >= intervalTime) {
                loadExpressAd(context, mExpressContainer, codeId, widthDP, heightDP, false);
            }
        } else {
            // Nothing is cached, so the load uses showByEnd true and the rendered view goes
            // straight into the container.
            loadExpressAd(context, mExpressContainer, codeId, widthDP, heightDP, true);
        }
    }

    private void loadExpressAd(Context context, FrameLayout mExpressContainer, String codeId, int widthDP, int heightDP, boolean showByEnd) {
        // Every load builds a new native loader from the application context.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context.getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDP, heightDP)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors reach the callback only for loads meant to show. Background loads
                // fail silently, and so does an empty ad list.
                if (showByEnd && null != mCallBack) {
                    mCallBack.OnShowFailed(AdType.ChuanShanJia.value());
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);

                bindAdListener(ad, mExpressContainer, showByEnd);
                // Rendering is asynchronous. The AdListener bound just before receives the result.
                ad.render();
            }
        });

    }

    final void bindAdListener(TTNativeExpressAd ad, FrameLayout mExpressContainer, boolean showByEnd) {
        ad.setExpressInteractionListener(new AdListener(mExpressContainer, ad,showByEnd));
    }

    /**
     * Holds the container and showByEnd of one load, so each render decides for itself whether to
     * insert its view. Click, show and render-failure events go to whichever callback is current
     * when they fire.
     */
    public class AdListener implements TTNativeExpressAd.ExpressAdInteractionListener {
        public FrameLayout mExpressContainer;
        public TTNativeExpressAd mAd;
        public boolean mShowByEnd;

        public AdListener(FrameLayout mExpressContainer, TTNativeExpressAd ad, boolean showByEnd) {
            this.mExpressContainer = mExpressContainer;
            this.mAd = ad;
            this.mShowByEnd = showByEnd;
        }

        @Override
        public void onAdClicked(View view, int type) {
            if (null != mCallBack) {
                mCallBack.OnClick(AdType.ChuanShanJia.value());
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            if (null != mCallBack) {
                mCallBack.OnShow(AdType.ChuanShanJia.value());
            }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            if (null != mCallBack) {
                mCallBack.OnShowFailed(AdType.ChuanShanJia.value());
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Every successful render becomes the cached ad and resets the refresh timer, whether
            // or not it is shown.
            mCurAd = mAd;
            mCurAdView = view;
            mLastTime = new Date().getTime();
            if (mShowByEnd && !isClosed) {
                if (mExpressContainer != null) {
                    mExpressContainer.removeAllViews();
                    mExpressContainer.addView(view);
                }
            }
        }
    }
}
