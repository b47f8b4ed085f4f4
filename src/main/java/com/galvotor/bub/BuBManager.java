package com.galvotor.bub;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.CarpError;
import com.galvotor.GameUtils;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner source that loads one express banner per request and caches each rendered view as a
 * BuBWrapper. It reports results to mFruitCallBack under the source name "bub".
 */
public class BuBManager extends StumpFruit<Native> {
    private static final String TAG = BuBManager.class.getSimpleName();
    private static final int MSG_FETCH_BANNER_DATA = 1029;
    private static final int MSG_REFRESH_TIMEOUT = 3;
    private static final int DEFAULT_CACHE_SIZE = 1;
    private static final String BUB_CODE_ID = "YOUR_BUB_CODE_ID";
    private int mCacheSize;
    private TTAdNative mBannerAd;
    private List<BuBWrapper> mCacheList = new ArrayList<>();
    private long mStartTime;
    // The banner this source last attached to a decor view itself.
    private View mShownView;

    public BuBManager(Context context, int sid, long wt, int cacheSize) {
        super(context, sid, wt);
        mCacheSize = cacheSize;
    }

    public BuBManager(Context context, int sid, long wt) {
        this(context, sid, wt, DEFAULT_CACHE_SIZE);
    }

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }

    @Override
    public void refresh() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_FETCH_BANNER_DATA;
        mHandler.sendMessage(msg);
    }

    @Override
    public Native poll() {
        BuBWrapper ad = null;
        // Takes wrappers from the head of the list until one with a view turns up. Entries without
        // a view are removed for good, so an empty or all-invalid cache returns null and reports
        // FAIL.
        while (!mCacheList.isEmpty() && (ad = mCacheList.remove(0)) != null) {
            if (ad.isValid())
                break;
            ad = null;
        }
        LogHelper.d(TAG, "上报获取bub广告数据结果 SID = " + mSID);
        StatsReportHelper.reportBubResult(mContext, (ad == null ? "FAIL" : "OK"), mSID);
        return ad;
    }

    @Override
    public int getValidCount() {
        LogHelper.d(TAG, "getValidCount : " + mCacheList.size());
        return mCacheList.size();
    }

    /**
     * Feeds mCacheList. onSuccess ignores a null wrapper and otherwise clears isError; onFail only
     * sets isError.
     */
    private ToughRestCallback<BuBWrapper> mToughRestCallback = new ToughRestCallback<BuBWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, BuBWrapper ad) {
            if (ad == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", BuBWrapper is null!");
                return;
            }
            LogHelper.d(TAG, "onSuccess status: " + status + ", BuBWrapper: " + ad);
            mCacheList.add(ad);
            isError = false;
        }

        @Override
        public void onFail(int status, String msg) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            isError = true;
        }
    };

    /**
     * Bound to the main looper, so fetch and timeout messages run on the UI thread whichever
     * thread calls refresh().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH_BANNER_DATA:
                    // Both flags are raised before the id check. On an empty id, isRefreshing is
                    // cleared, isError is set and loadError is reported.
                    isRefreshing = true;
                    isRequested = true;

                    String buid = BUB_CODE_ID;

                    if (TextUtils.isEmpty(buid)) {
                        isRefreshing = false;
                        isError = true;
                        if (mFruitCallBack != null) {
                            mFruitCallBack.loadError("bub", mCurrentAction);
                            LogHelper.d(TAG, "mFruitCallBack: loadError ... has no buid " + mSID);
                        }
                        return;
                    }
                    doRefresh(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
                    break;
                case MSG_REFRESH_TIMEOUT:
                    isRefreshing = false;
                    LogHelper.d(TAG, "mFruitCallBack: " + mFruitCallBack);
                    if (mFruitCallBack != null) {
                        mFruitCallBack.loadTimeout("bub", mCurrentAction);
                        LogHelper.d(TAG, "mFruitCallBack: loadTimeout ...");
                    }
                    break;
            }
        }
    };

    public void doRefresh(final Activity activity) {
        // With no network, the failure goes through the same callback as a load failure, setting
        // isError, and no request is sent; the fetch ends and the caller gets loadError.
        if (!Utils.checkNetWork(mContext)) {
            isRefreshing = false;
            mToughRestCallback.onFail(CarpError.NETWORK_ERROR_CODE, CarpError.NETWORK_ZC_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            if (mFruitCallBack != null) {
                mFruitCallBack.loadError("bub", mCurrentAction);
            }
            return ;
        }
        String buId = BUB_CODE_ID;

        LogHelper.d(TAG, "buId:" + buId);
        // The native loader is created once and reused by later refreshes.
        if (mBannerAd == null) {
            mBannerAd = TTAdManagerHolder.get().createAdNative(mContext);
        }

        // Start point for the load duration sent with reportBubEnd on render success or failure.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMEOUT, wt);

        // Requests one ad, as wide as the screen in dp and 50 dp high. For example, a 411 dp wide
        // screen asks for 411x50. Without a foreground activity the application's screen is used.
        Context sizeContext = activity != null ? activity : mContext;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(buId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(sizeContext.getResources().getConfiguration().screenWidthDp, 50)
                .build();
        mBannerAd.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogHelper.e(TAG, "onError : " + message + ", code : " + code);
                isRefreshing = false;
                isError = true;
                mHandler.removeMessages(MSG_REFRESH_TIMEOUT);
                if (mFruitCallBack != null) {
                    mFruitCallBack.loadError("bub", mCurrentAction);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                LogHelper.d(TAG, "onNativeExpressAdLoad");
                // An empty or null result is a load error.
                if (list == null || list.size() == 0) {
                    onError(0, "no ad");
                    return ;
                }
                // Only the first ad is used, in line with setAdCount(1).
                TTNativeExpressAd ad = list.get(0);
                ad.setSlideIntervalTime(10000);
                // The listener is bound before render() so the render result callbacks reach it.
                bindAdListener(ad);
                ad.render();
                // A banner that a controller takes from the cache is not also attached to the decor,
                // nor is one without an activity to show it in.
                if (mFruitCallBack != null || activity == null) return;
                final FrameLayout parentView = (FrameLayout)activity.getWindow().getDecorView();
                // The banner is attached to the decor view only after a long delay, and only if it
                // rendered and no one has taken it from the cache; it takes the place of the
                // banner attached before.
                parentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View adView = ad.getExpressAdView();
                        for (BuBWrapper cached : mCacheList) {
                            if (cached.getRealData() == adView) {
                                mCacheList.remove(cached);
                                if (mShownView != null) parentView.removeView(mShownView);
                                mShownView = adView;
                                parentView.addView(adView, getLayoutParams(activity));
                                break;
                            }
                        }
                    }
                }, 110000);
            }
        });
    }

    /**
     * Wrap-content params placed by position code 1. The bottom and right margins come from the
     * display cutout's safe insets.
     */
    private FrameLayout.LayoutParams getLayoutParams(Activity activity) {
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = GameUtils.getLayoutGravityForPositionCode(1);
        Insets safeInsets = getSafeInsets(activity);
        adParams.bottomMargin = safeInsets.bottom;
        adParams.rightMargin = safeInsets.right;
        return adParams;
    }

    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Returns all-zero insets below API 28, when there is no window or root insets, or when the
     * display has no cutout.
     */
    private Insets getSafeInsets(Activity activity) {
        Insets insets = new Insets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            if (null != window) {
                View decorView = window.getDecorView();
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if (null != rootWindowInsets) {
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    if (null != displayCutout) {
                        insets.top = displayCutout.getSafeInsetTop();
                        insets.left = displayCutout.getSafeInsetLeft();
                        insets.bottom = displayCutout.getSafeInsetBottom();
                        insets.right = displayCutout.getSafeInsetRight();
                    }
                }
            }
        }
        return insets;
    }

    @Override
    public void clearCache() {
        mCacheList.clear();
    }

    @Override
    public void updateCacheSizeAndWt(int cacheSize) {
        // Only the stored size changes; cached entries are kept even if the new size is smaller.
        mCacheSize = cacheSize;
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // The wrapper handed on for this ad on render success; it hears of the ad's clicks and shows.
            private BuBWrapper mWrapper;

            @Override
            public void onAdClicked(View view, int type) {
                ToolStatsHelper.reportBubClick(mContext, mSID);
                mWrapper.onClicked();
            }

            @Override
            public void onAdShow(View view, int i) {
                ToolStatsHelper.reportBubShow(mContext, mSID);
                mWrapper.onAdDisplayed();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogHelper.d(TAG, "onRenderFail : " + msg);
                isRefreshing = false;
                mHandler.removeMessages(MSG_REFRESH_TIMEOUT);
                LogHelper.d(TAG, "拉取bub广告数据失败!, mSID = " + mSID + ",message:" + msg);
                // Reports the render error code and the milliseconds elapsed since doRefresh
                // recorded mStartTime.
                StatsReportHelper.reportBubEnd(mContext, mSID, code, SystemClock.elapsedRealtime() - mStartTime);
                mToughRestCallback.onFail(code, msg);
                LogHelper.d(TAG, "mFruitCallBack: " + mFruitCallBack);
                if (mFruitCallBack != null) {
                    mFruitCallBack.loadError("bub", mCurrentAction);
                    LogHelper.d(TAG, "mFruitCallBack: loadError ...");
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogHelper.d(TAG, "onRenderSuccess width : " + width + ", height : " + height);
                isRefreshing = false;
                // The wrapper is cached through the callback before listeners hear of success, so
                // a loadSuccess handler that polls right away finds it.
                mWrapper = new BuBWrapper(mContext, mSID, view);
                mWrapper.setPkxCarpListener(mDataCallback);
                mToughRestCallback.onSuccess(200, mWrapper);
                LogHelper.d(TAG, "拉取 bub 广告数据成功!, mSID = " + mSID);
                StatsReportHelper.reportBubEnd(mContext, mSID, 200, SystemClock.elapsedRealtime() - mStartTime);
                // Cancels any pending timeout so loadTimeout does not arrive after a success.
                mHandler.removeMessages(MSG_REFRESH_TIMEOUT);
                LogHelper.d(TAG, "mFruitCallBack: " + mFruitCallBack);
                if (mFruitCallBack != null) {
                    mFruitCallBack.loadSuccess("bub", mCurrentAction);
                    LogHelper.d(TAG, "mFruitCallBack: loadSuccess ...");
                }
            }
        });
    }
}
