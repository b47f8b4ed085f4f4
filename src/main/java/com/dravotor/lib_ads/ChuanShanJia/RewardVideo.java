/*
 * Loads a rewarded video ad from the bytedance ad SDK and plays it as soon as it arrives; no ad is
 * kept between calls. showVideo creates a fresh loader and an AutoPlayLoader listener for that one
 * request, sizes the express view to the full screen in dp, and returns before the load finishes.
 * AutoPlayLoader then sets playback and download listeners on the loaded ad, reports load and
 * playback steps through Utils and the IRewardVideoCallBack, and starts playback in the captured
 * activity. The public loadAd only marks the class as initialised.
 */
package com.dravotor.lib_ads.ChuanShanJia;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dravotor.lib_ads.AdType;
import com.dravotor.lib_ads.IRewardVideoCallBack;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.Utils;

public final class RewardVideo {
    public TTAdNative mTTAdNative;

    public String mCodeId;
    public boolean isInited = false;

    /**
     * Sends no request. It only records setup and clears the loader, which showVideo rebuilds on
     * each call.
     */
    public void loadAd(Context context, String id, int mediaId, String name, int  count, String userId, String text) {

        mTTAdNative = null;
        isInited = true;
    }

    /**
     * Returns true as soon as the request is sent. Whether the load succeeds or fails is reported
     * later through the callback.
     */
    public boolean showVideo(String codeId,  Activity act, IRewardVideoCallBack callback, String userId, String mediaId) {
        mCodeId = codeId;

        mTTAdNative = TTAdManagerHolder.get().createAdNative(act.getApplicationContext());

        // A new listener per call ties this request's callback and activity to the ad it loads.
        TTAdNative.RewardVideoAdListener listener = new AutoPlayLoader(callback, act);

        loadAd(act, listener, userId, mediaId);

        return true;
    }

    private void loadAd(Context context, TTAdNative.RewardVideoAdListener listener, String userId, String mediaId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        // Screen pixels divided by density give dp. For example, a 1080 by 2340 pixel display at
        // density 3.0 gives 360 by 780, which the slot receives cast to int.
        float expressWidth = outMetrics.widthPixels;
        float expressHeight = outMetrics.heightPixels;
        float density = outMetrics.density;
        expressWidth = expressWidth / density;
        expressHeight = expressHeight / density;

        // Reward name and amount are sent empty and zero. userId and mediaId travel with the
        // request as the user id and media extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("")
                .setRewardAmount(0)
                .setUserID(userId)
                .setMediaExtra(mediaId)
                .setExpressViewAcceptedSize((int) expressWidth, (int) expressHeight)
                // portrait
                .setOrientation(1)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, listener);
    }

    /**
     * Returns true regardless of load state, since no ad is cached here.
     */
    public boolean getCanShow() {
        return true;
    }

    /**
     * One instance serves one showVideo call, so events of one ad never reach the callback of
     * another call.
     */
    public class AutoPlayLoader implements TTAdNative.RewardVideoAdListener{
        public IRewardVideoCallBack mCallBack;
        public Activity mActivity;

        /**
         * Set by the first download-progress event and cleared when the download goes idle.
         */
        public boolean mHasShowDownloadActive = false;

        public AutoPlayLoader(IRewardVideoCallBack callback, Activity act) {
            mCallBack = callback;
            mActivity = act;
        }

        /**
         * Load errors go to Utils with the SDK code and to the callback with the SDK message.
         */
        @Override
        public void onError(int code, String message) {
            Utils.reportVideoEndErr(code);
            if (null != mCallBack) {
                mCallBack.onError(AdType.ChuanShanJia.value(), message);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            // The listeners are attached before showRewardVideoAd below, so no show, close or
            // reward event fires without them.
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Utils.reportVideoStartPlay();
                    if (null != mCallBack) {
                        mCallBack.onPlayStart(AdType.ChuanShanJia.value());
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    if (null != mCallBack) {
                       mCallBack.onClick(AdType.ChuanShanJia.value());
                    }
                }

                @Override
                public void onAdClose() {
                    if (null != mCallBack) {
                        mCallBack.onClose(AdType.ChuanShanJia.value());
                    }
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onVideoError() {
                    Log.e("=====RewardVideo===", "loadError");
                }

                // Utils counts a completion on every verify result, but onPlayEnd reaches the
                // callback only when rewardVerify is true.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Utils.reportVideoShowEndCompleted();
                    if (rewardVerify && null != mCallBack) {
                        mCallBack.onPlayEnd(AdType.ChuanShanJia.value());
                    }
                }

                // A skip is reported to Utils and to the callback as onPlayCancel.
                @Override
                public void onSkippedVideo() {
                    Utils.reportVideoShowEndSkipped();
                    if (null != mCallBack) {
                        mCallBack.onPlayCancel(AdType.ChuanShanJia.value());
                    }
                }
            });
            ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    mHasShowDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });

            // Load success is reported before playback starts, so onLoadVideoDone always comes
            // before onPlayStart.
            if (null != mCallBack) {
                mCallBack.onLoadVideoDone(AdType.ChuanShanJia.value());
            }
            Utils.reportVideoEnd();

            // Plays at once in the activity captured by showVideo. The ad object is not stored
            // anywhere, so it cannot be replayed.
            if (mActivity != null) {
                Utils.reportVideoShow();
                ttRewardVideoAd.showRewardVideoAd(mActivity);
            }

        }

        @Override
        public void onRewardVideoCached() {

        }
    }
}
