/*
 * Keeps a cache of loaded full-screen video ads for one sid and refills it on a background thread
 * shared by all instances. refresh() posts a fetch message to the handler, which looks up the buid
 * for the sid. doRefresh() then builds an AdSlot, posts a timeout of wt milliseconds and starts
 * the load. The load callbacks wrap the ad, append it to mCacheList through mToughRestCallback,
 * clear isRefreshing and report the outcome to mFruitCallBack. poll() hands out the oldest valid
 * entry, reports the result and may start another refresh.
 */
package com.galvotor.buis;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.CarpError;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.Utils;

import java.util.ArrayList;
import java.util.List;

public class BuIntersitialManager extends StumpFruit<Native> {
    private static final String TAG = BuIntersitialManager.class.getSimpleName();
    /**
     * Successful loads append to the tail and poll() removes from the head, so the oldest ad is
     * served first.
     */
    private List<BuIntersitialWrapper> mCacheList = new ArrayList<>();
    /**
     * Set by the constructor and updateCacheSizeAndWt(). The shown code only checks it for zero in
     * refresh() and returns it from getCacheSize(); it does not cap the list length.
     */
    private int mCacheSize;
    /**
     * Created on the first doRefresh() and reused by every later load.
     */
    private TTAdNative mInterstitialAd;
    private static final int MSG_FETCH_INTERSTITIAL_DATA = 1029;

    private static final int MSG_REFRESH_TIMEOUT = 0x3;
    private static final int DEFAULT_CACHE_SIZE = 1;
    /**
     * Elapsed realtime at the start of the current load, used to report its duration; a start of
     * 10000 and a callback at 12500 report 2500 ms.
     */
    private long mStartTime;
    /**
     * Records each load outcome. A non-null ad is appended to the cache and clears isError, a
     * failure sets isError, and a null ad leaves both the cache and the flag unchanged.
     */
    private ToughRestCallback<BuIntersitialWrapper> mToughRestCallback = new ToughRestCallback<BuIntersitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, BuIntersitialWrapper ad) {
            if (ad == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", BuIntersitialWrapper is null!");
            } else {
                LogHelper.d(TAG, "onSuccess status: " + status + ", BuIntersitialWrapper: " + ad);
                mCacheList.add(ad);
                isError = false;
            }
        }

        @Override
        public void onFail(int status, String msg) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            isError = true;
        }
    };

    /**
     * Started in the static block, before any instance's handler field is initialised, so
     * getLooper() has a running looper to return.
     */
    private static HandlerThread handlerThread = new HandlerThread("filbert");
    static {
        handlerThread.start();
    }

    /**
     * Runs fetch and timeout messages one at a time on the shared thread, so a fetch and its
     * timeout never run at the same moment.
     */
    private Handler mHandler = new Handler(handlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH_INTERSTITIAL_DATA:
                    // Set before the buid lookup so refresh() won't queue a second fetch. It is
                    // cleared on an empty buid, a lost network and in both load callbacks.
                    isRefreshing = true;
                    isRequested = true;
                    // An empty or missing buid ends the fetch at once with loadError and no load
                    // request.
                    String buId = ToughLicenseManager.getInstance(mContext).getBuidBySid(mSID);
                    if (TextUtils.isEmpty(buId)) {
                        isRefreshing = false;
                        isError = true;
                        if (mFruitCallBack != null) {
                            mFruitCallBack.loadError("bufv", mCurrentAction);
                            LogHelper.d(TAG, "mFruitCallBack: loadError ... has no buid "+mSID);
                        }
                        return;
                    }
                    doRefresh(buId);
                    break;
                // Both load callbacks remove this message, so a timeout queued for a load only
                // reaches the callback if that load hasn't called back first; it ends the fetch.
                case MSG_REFRESH_TIMEOUT:
                {
                    isRefreshing = false;
                    LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
                    if (mFruitCallBack != null) {
                        mFruitCallBack.loadTimeout("bufv",mCurrentAction);
                        LogHelper.d(TAG,"mFruitCallBack: loadTimeout ...");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    

    /**
     * A zero cacheSize turns refresh() into a no-op. The two-argument form uses 1.
     */
    public BuIntersitialManager(Context context, int sid, long wt, int cacheSize) {
        super(context, sid, wt);
        mCacheSize = cacheSize;
    }

    public BuIntersitialManager(Context context, int sid, long wt) {
        this(context, sid, wt, DEFAULT_CACHE_SIZE);
    }

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }

    @Override
    public void refresh() {
        if (mCacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        // A fetch already in progress or no network returns without queueing anything and without
        // calling mFruitCallBack.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        // Only a message is posted here; the buid lookup and the load run later on the handler
        // thread.
        Message message = mHandler.obtainMessage();
        message.what = MSG_FETCH_INTERSTITIAL_DATA;
        mHandler.sendMessage(message);
    }

    @Override
    public Native poll() {
        BuIntersitialWrapper ad = null;
        do {
            ad = mCacheList.isEmpty() ? null : mCacheList.remove(0);
            if (ad == null) {
                break;
            }
        } while (!ad.isValid());
        LogHelper.d(TAG, "上报获取buis广告数据结果 SID = " + mSID);
        // Every poll is reported, as OK or FAIL, whether or not it returned an ad.
        StatsReportHelper.reportBuisResult(mContext, ad == null ? "FAIL" : "OK", mSID);

        // When the stored flag is set, each poll asks for a refill, which still passes refresh()'s
        // own checks.
        if (SharedPrefsUtils.getInstance(mContext).getIsRefresh()) {
            refresh();
        }
        return ad;
    }

    @Override
    public int getValidCount() {
        // Counts every cached entry, including any that poll() would drop as invalid.
        LogHelper.d(TAG, "getValidCount : " + mCacheList.size());
        return mCacheList.size();
    }

    @Override
    public void clearCache() {
        // An in-flight load is not cancelled, so its ad can still be appended afterwards.
        mCacheList.clear();
    }

    private void doRefresh(String buId) {
        // Network is checked again because it may have changed between refresh() and this message
        // running. The fetch ends there, so a later refresh() can run, and the caller gets loadError.
        if (!Utils.checkNetWork(mContext)) {
            isRefreshing = false;
            mToughRestCallback.onFail(CarpError.NETWORK_ERROR_CODE, CarpError.NETWORK_ZC_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            if (mFruitCallBack != null) {
                mFruitCallBack.loadError("bufv", mCurrentAction);
            }
            return;
        }


        LogHelper.d(TAG,"buId:"+buId);
        if (mInterstitialAd == null) {
            mInterstitialAd = TTAdManagerHolder.get().createAdNative(mContext);
        }
        // The start time and timeout are set before the load call so both cover the whole request;
        // with wt 5000 the timeout fires 5 s later unless a callback removes it.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMEOUT, wt);
        // The expected size is the foreground activity's screen in pixels, or the application's
        // when no activity is in the foreground. For example, 360dp at density 3 gives 1080px.
        Activity foreground = ActivityLifecycleMonitor.getInstance().getForegroundActivity();
        Context currentAct = foreground != null ? foreground : mContext;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(buId)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .setExpressViewAcceptedSize(Utils.dip2px(currentAct, currentAct.getResources().getConfiguration().screenWidthDp), Utils.dip2px(currentAct, currentAct.getResources().getConfiguration().screenHeightDp))
                .build();
        // This listener ends the fetch: each callback clears isRefreshing, reports the duration
        // and tells mFruitCallBack.
        mInterstitialAd.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Reports the error code and duration, marks isError through onFail, then sends
                // loadError.
                isRefreshing = false;
                mHandler.removeMessages(MSG_REFRESH_TIMEOUT);
                LogHelper.d(TAG, "拉取buis广告数据失败!, mSID = " + mSID +",message:"+message);
                StatsReportHelper.reportBuisEnd(mContext, mSID, code, SystemClock.elapsedRealtime() - mStartTime);
                mToughRestCallback.onFail(code, message);
                LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
                if (mFruitCallBack != null) {
                    mFruitCallBack.loadError("bufv",mCurrentAction);
                    LogHelper.d(TAG,"mFruitCallBack: loadError ...");
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                isRefreshing = false;
                // The wrapper gets mDataCallback so that the ad's show, click and close events
                // reach the caller after poll() hands it out.
                BuIntersitialWrapper wrapper = new BuIntersitialWrapper(mContext, mSID, ad);
                wrapper.setPkxCarpListener(mDataCallback);
                mToughRestCallback.onSuccess(200, wrapper);
                LogHelper.d(TAG, "拉取 buis 广告数据成功!, mSID = " + mSID);
                StatsReportHelper.reportBuisEnd(mContext, mSID, 200, SystemClock.elapsedRealtime() - mStartTime);
                mHandler.removeMessages(MSG_REFRESH_TIMEOUT);
                LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
                if (mFruitCallBack != null) {
                    mFruitCallBack.loadSuccess("bufv",mCurrentAction);
                    LogHelper.d(TAG,"mFruitCallBack: loadSuccess ...");
                }
            }

            // The ad counts as loaded at onFullScreenVideoAdLoad; nothing further happens once its
            // video is cached.
            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }


    @Override
    public void updateCacheSizeAndWt(int cacheSize) {
        mCacheSize = cacheSize;
    }
}
