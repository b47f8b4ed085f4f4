/*
 * Loads full-screen interstitial ads from the com.qq.e SDK for one sid and keeps them in a cache
 * that poll drains. refresh only queues a fetch message. On a process-wide handler thread the
 * fetch looks up the gdt id for the sid, builds or reuses the SDK ad, schedules a timeout and
 * starts the load. The SDK listener then wraps the ad, caches it, reports timing, cancels the
 * timeout and tells mFruitCallBack of success or error. isRefreshing blocks new refreshes and is
 * cleared when a fetch ends by success, error, timeout or destroy.
 */
package com.galvotor.gdtis;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.CarpError;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.Utils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GdtIntersitialManager extends StumpFruit<Native> {

    private final static String TAG = GdtIntersitialManager.class.getSimpleName();

    private static final int DEFAULT_CACHE_SIZE = 1;

    /**
     * Target number of cached ads. Zero makes refresh a no-op, and updateCacheSizeAndWt can change
     * it later; adding to the cache does not compare against it.
     */
    private int mCacheSize;

    //mope wrapper
    private final List<GdtIntersitialWrapper> mCacheList = Collections.synchronizedList(new LinkedList<GdtIntersitialWrapper>());


    /**
     * Started once per process in the static block and shared by every manager instance, so all
     * their fetches and timeouts run one after another on this thread.
     */
    private static HandlerThread handlerThread = new HandlerThread("filbert");

    private static final int MSG_FETCH_INTERSTITIAL_DATA = 1029;

    /**
     * mAd and mAdActivity are set in doRefresh and cleared in the task posted by onDestroy, both
     * on the handler thread.
     */
    private UnifiedInterstitialAD mAd;
    private Activity mAdActivity;
    /**
     * Set just before each load so the end report carries elapsed milliseconds from
     * elapsedRealtime, which does not jump when the wall clock changes.
     */
    private long mStartTime;
    /**
     * The timeout and fetch codes share one handler; removeMessages on this code cancels a pending
     * timeout once the SDK answers.
     */
    private static final int MSG_REFRESH_TIMEOUT = 3;
    static{
        handlerThread.start();
    }

    public GdtIntersitialManager(Context context, int sid, long wt) {
        this(context, sid, wt, DEFAULT_CACHE_SIZE);
    }

    public GdtIntersitialManager(Context context, int sid, long wt, int cacheSize) {
        super(context, sid, wt);

        mCacheSize = cacheSize;
    }

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }

    @Override
    public void refresh() {
        if (mCacheSize == 0){
            LogHelper.d(TAG,"refresh: cacheSize is zero");
            return;
        }

        // Returns quietly while a fetch is under way or when there is no network; neither case
        // fires a callback, unlike the checks made later on the handler thread.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG,"doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        // Fetch work goes to the handler thread; refresh returns at once and the outcome arrives
        // later through mFruitCallBack.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_FETCH_INTERSTITIAL_DATA;
        mHandler.sendMessage(msg);
    }

    @Override
    public Native poll() {
        GdtIntersitialWrapper interstitialWrapper;

        // skip invalid entries; an empty cache yields null
        do {
            // Entries are taken from the head, so the oldest cached ad comes out first; invalid
            // ones are dropped for good.
            interstitialWrapper = mCacheList.isEmpty() ? null : mCacheList.remove(0);
        } while (interstitialWrapper != null && !interstitialWrapper.isValid());

        LogHelper.d(TAG, "上报获取gdtis广告数据结果 SID = " + mSID);
        // Every poll reports OK or FAIL for this sid, including when the cache was empty.
        StatsReportHelper.reportGdtisResult(mContext, interstitialWrapper == null ? "FAIL" : "OK", mSID);

        return interstitialWrapper;
    }

    @Override
    public int getValidCount() {
        // Counts every cached entry without calling isValid, so it can be higher than the number
        // of ads poll would return.
        LogHelper.d(TAG,"getValidCount : " +mCacheList.size());
        return mCacheList.size();
    }

    @Override
    public void clearCache() {
        // Drops the wrappers without calling destroy on them.
        mCacheList.clear();
    }

    /**
     * Internal sink for load outcomes: success stores the wrapper and clears isError, while
     * failure only sets isError and leaves cached entries in place.
     */
    private ToughRestCallback<GdtIntersitialWrapper> mToughRestCallback = new ToughRestCallback<GdtIntersitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, GdtIntersitialWrapper ad) {


            // A null ad is logged and ignored, with isError left unchanged.
            if (ad == null){
                LogHelper.d(TAG,"onSuccess status: "+ status + ", GdtIntersitialWrapper is null!");
                return;
            }
            LogHelper.d(TAG, "onSuccess status: " + status + ", GdtIntersitialWrapper: " + ad);
            mCacheList.add(ad);

            isError = false;
        }

        @Override
        public void onFail(int status, String msg) {

            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);

            isError = true;
        }
    };

    private UnifiedInterstitialADListener mListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            isRefreshing = false;

            // doRefresh reuses mAd across loads, so cached wrappers may hold the same SDK object.
            GdtIntersitialWrapper wrapper = new GdtIntersitialWrapper(mContext, mSID, mAd);

            // Status 200 is a fixed value here. The wrapper is cached before loadSuccess is
            // called, so a listener that polls inside loadSuccess finds it.
            mToughRestCallback.onSuccess(200, wrapper);

            LogHelper.d(TAG, "拉取 gdtis 广告数据成功!, mSID = " + mSID);
            StatsReportHelper.reportGdtisEnd(mContext, mSID, 200, SystemClock.elapsedRealtime() - mStartTime);
            // Cancelling the timeout stops loadTimeout from following a success; if the timeout
            // has already fired, the listener will have received loadTimeout and now gets
            // loadSuccess as well.
            mHandler.removeMessages(MSG_REFRESH_TIMEOUT);

            LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
            if (mFruitCallBack != null) {
                mFruitCallBack.loadSuccess("gdtis", mCurrentAction);
                LogHelper.d(TAG,"mFruitCallBack: loadSuccess ...");
            }
        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onNoAD(AdError adError) {
            isRefreshing = false;
            // The SDK error code flows into both the end report and onFail, which sets isError.
            mHandler.removeMessages(MSG_REFRESH_TIMEOUT);

            LogHelper.d(TAG, "拉取gdtis广告数据失败!, mSID = " + mSID + ",message:" + adError.getErrorMsg());
            StatsReportHelper.reportGdtisEnd(mContext, mSID, adError.getErrorCode(), SystemClock.elapsedRealtime() - mStartTime);
            mToughRestCallback.onFail(adError.getErrorCode(), adError.getErrorMsg());
            LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
            if (mFruitCallBack != null){
                mFruitCallBack.loadError("gdtis", mCurrentAction);
                LogHelper.d(TAG,"mFruitCallBack: loadError ...");
            }
        }

        // Open, click and close events go to stats first and then through mDataCallback to the
        // PithNativeCallback, with this manager passed as the channel.
        @Override
        public void onADOpened() {

            ToolStatsHelper.reportInterstitialShowEnd(mContext, mSID, "682");
            mDataCallback.onDisplayed();
        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClicked() {

            ToolStatsHelper.reportGdtisClick(mContext, mSID);
            mDataCallback.onClick();

        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADClosed() {
            ToolStatsHelper.reportGdtisClose(mContext, mSID);
            mDataCallback.onDismissed();
        }
    };

    /**
     * Runs on the handler thread. The network is checked again because it may have dropped after
     * refresh queued the message; the fetch then ends and the caller gets loadError.
     */
    private void doRefresh(String gdtId) {
        if (!Utils.checkNetWork(mContext)) {
            isRefreshing = false;
            mToughRestCallback.onFail(CarpError.NETWORK_ERROR_CODE, CarpError.NETWORK_ZC_ERROR.getErrorMessage());
            LogHelper.d(TAG,"doRefresh: if (!Utils.checkNetWork(mContext))");
            if (mFruitCallBack != null) {
                mFruitCallBack.loadError("gdtis", mCurrentAction);
            }

            return;
        }
        LogHelper.d(TAG,"gdtId:" +gdtId);
        // Bound to the activity that is in the foreground when it is created and to this gdtId.
        // Later loads reuse it until that activity has finished; then a new one is made for the
        // foreground activity.
        if (mAd == null || mAdActivity == null || mAdActivity.isFinishing() || mAdActivity.isDestroyed()) {
            mAdActivity = ActivityLifecycleMonitor.getInstance().getForegroundActivity();
            mAd = new UnifiedInterstitialAD(mAdActivity, gdtId, mListener);
        }

        // The timeout is queued before loadFullScreenAD with wt as its delay in milliseconds; with
        // wt of 0 it fires as soon as this thread is free.
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMEOUT, wt);
        mAd.loadFullScreenAD();
    }

    private Handler mHandler = new Handler(handlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case MSG_FETCH_INTERSTITIAL_DATA:

                    // Both flags are set before the gdt id lookup, so refresh rejects new calls
                    // while this message is handled; isRequested stays true after the first fetch
                    // attempt.
                    isRefreshing = true;
                    isRequested = true;
                    String gdtId = ToughLicenseManager.getInstance(mContext).getGdtidBySid(mSID);

                    // A null or empty id ends the fetch at once with isError set and loadError
                    // sent; no timeout is scheduled.
                    if (TextUtils.isEmpty(gdtId)) {
                        isRefreshing = false;
                        isError = true;
                        if (mFruitCallBack != null) {
                            mFruitCallBack.loadError("gdtis", mCurrentAction);
                            LogHelper.d(TAG,"mFruitCallBack: loadError ... has no gdtId "+ mSID );
                        }
                        return;
                    }

                    doRefresh(gdtId);


                    break;

                case MSG_REFRESH_TIMEOUT:
                    // A timeout only ends the fetch state and tells the listener. The load already
                    // started is not cancelled, so a later onADReceive still caches the ad.
                    isRefreshing = false;
                    LogHelper.d(TAG,"mFruitCallBack: " + mFruitCallBack);
                    if (mFruitCallBack != null){
                        mFruitCallBack.loadTimeout("gdtis", mCurrentAction);
                        LogHelper.d(TAG,"mFruitCallBack: loadTimeout ...");
                    }
                    break;
            }
        }
    };

    @Override
    public void updateCacheSizeAndWt(int cacheSize) {
        // Only the cache size changes; wt keeps the value from the constructor or setWaitTime.
        mCacheSize = cacheSize;
    }

    /**
     * Releases the SDK ad and its activity on the handler thread, after any fetch already queued.
     * A load it cuts off never calls back, so the fetch ends here; the next load makes a new ad.
     */
    @Override
    public void onDestroy() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAd != null) {
                    mAd.destroy();
                    mAd = null;
                    mAdActivity = null;
                }
                isRefreshing = false;
            }
        });
    }
}
