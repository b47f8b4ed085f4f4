/*
 * Connects a mediation layer's interstitial and rewarded-video calls to the TTAdSdk full-screen
 * and reward video APIs. Each init call checks the "appKey" and "pid" entries of a JSON config,
 * registers the caller's listener under that placement id and initialises the SDK. Loads go
 * through the shared TTAdNative object, and their results arrive in per-placement load listeners,
 * which store the returned ad in a map keyed by placement id. Show calls take the ad out of that
 * map and attach an interaction listener that forwards playback events to the registered listener,
 * reporting stats along the way. Init must come before any load, because mTTAdNative is assigned
 * only in initSDK.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.synovan.AbstractAdapter;
import com.synovan.interfaces.InterstitialSmashListener;
import com.synovan.interfaces.RewardedVideoSmashListener;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.CarpError;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * SDK setup state is static and shared by every instance, while the four placement maps belong to
 * each instance, so listeners and ads registered on one adapter are not seen by another.
 */
public class BuAdapter extends AbstractAdapter {

    private static final String TAG = BuAdapter.class.getSimpleName();

    /**
     * Config keys read from each JSON config: the app id used for SDK init, and the placement id
     * that keys all four maps.
     */
    private static final String APP_ID = "appKey";
    private static final String PLACEMENT_ID = "pid";

    // init helpers
    private static AtomicBoolean mDidCallInitSDK;

    // placement id to listener and loaded ad
    private ConcurrentHashMap<String, RewardedVideoSmashListener> mPlacementIdToRewardedVideoSmashListener;
    /**
     * Loaded but not yet shown reward ads. An entry exists only between a successful load and the
     * next show, which is exactly what isRewardedVideoAvailable tests.
     */
    private ConcurrentHashMap<String, TTRewardVideoAd> mPlacementIdToRewardedVideoAd;
    /**
     * Listeners registered at init. Load and interaction callbacks look them up by placement id,
     * so a placement never passed through initInterstitial gets no success callbacks.
     */
    private ConcurrentHashMap<String, InterstitialSmashListener> mPlacementIdToInterstitialSmashListener;
    /**
     * Loaded but not yet shown full-screen ads. Having a key is the whole readiness test.
     */
    private ConcurrentHashMap<String, TTFullScreenVideoAd> mPlacementIdToInterstitialAd;

    /**
     * Assigned only inside initSDK and replaced on every init call; every load request goes
     * through it.
     */
    private static TTAdNative mTTAdNative;
    private static TTAdConfig.Builder mTTAdConfigBuilder;

    /**
     * Factory used in place of the private constructor; each call returns a new adapter with empty
     * maps.
     */
    public static BuAdapter startAdapter(String sdkKey) {
        return new BuAdapter(sdkKey);
    }

    private BuAdapter(String sdkKey) {
        super(sdkKey);
        // The static builder and flag are created only by the first instance, so later instances
        // share them.
        if (mTTAdConfigBuilder == null) {
            mTTAdConfigBuilder = new TTAdConfig.Builder();
        }

        if (mDidCallInitSDK == null) {
            mDidCallInitSDK = new AtomicBoolean(false);
        }
        // ConcurrentHashMap lets SDK callbacks and adapter calls read and write these maps without
        // extra locking.
        mPlacementIdToRewardedVideoSmashListener = new ConcurrentHashMap<>();
        mPlacementIdToRewardedVideoAd = new ConcurrentHashMap<>();
        mPlacementIdToInterstitialSmashListener = new ConcurrentHashMap<>();
        mPlacementIdToInterstitialAd = new ConcurrentHashMap<>();
    }

    // ####################################### //
    // ####### Interstitial ADS methods ###### //
    // ####################################### //

    @Override
    public void initInterstitial(final String appKey, final JSONObject config, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "initInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString yields an empty string for an absent key, so a missing or blank app id
                // fails init through the isEmpty check.
                String appId = config.optString(APP_ID);
                if (TextUtils.isEmpty(appId)) {
                    LogHelper.d(TAG, "error - missing param = appID");
                    listener.onInterstitialInitFailed(CarpError.NO_FILL);
                    return;
                }

                LogHelper.d(TAG, "appId = "+appId);
                String slotID = config.optString(PLACEMENT_ID);
                if (TextUtils.isEmpty(slotID)) {
                    LogHelper.d(TAG, "error - missing param = slotID");
                    listener.onInterstitialInitFailed(CarpError.NO_FILL);
                    return;
                }

                // The listener must be registered before any load, because
                // InterstitialAdLoadListener drops its result when no listener is stored for the
                // placement.
                mPlacementIdToInterstitialSmashListener.put(slotID, listener);
                initSDK(appId);
                // Success is reported once both ids are present. No ad is requested here; that
                // waits for loadInterstitial.
                listener.onInterstitialInitSuccess();
            }
        });
    }

    @Override
    public void loadInterstitial(final JSONObject config, InterstitialSmashListener listener) {
        LogHelper.d(TAG, "loadInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String slotID = config.optString(PLACEMENT_ID);
                if (TextUtils.isEmpty(slotID)) {
                    LogHelper.d(TAG, "error - missing param = slotID");
                    listener.onInterstitialAdLoadFailed(CarpError.NO_FILL);
                    return;
                }

                // An ad already stored for this placement is reported ready at once instead of
                // sending a second request that would replace it.
                if (isInterstitialReady(config)) {
                    listener.onInterstitialAdReady();
                    return;
                }

                // The result arrives in InterstitialAdLoadListener, which reports to the listener
                // stored at init, not to the listener passed to this call.
                mTTAdNative.loadFullScreenVideoAd(createAdSlot(slotID),
                        new InterstitialAdLoadListener(slotID));
            }
        });
    }

    @Override
    public void showInterstitial(final JSONObject config, InterstitialSmashListener listener) {
        LogHelper.d(TAG, "showInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String slotID = config.optString(PLACEMENT_ID);
                // The ready check means the get below finds the ad stored for slotID.
                if(isInterstitialReady(config)) {
                    ToolStatsHelper.reportBuisShow(Utils.getContext(), mSubKey, getInterstitialSid());
                    TTFullScreenVideoAd ttFullScreenVideoAd = mPlacementIdToInterstitialAd.get(slotID);
                    // The interaction listener is attached before showing, so the first playback
                    // callback already knows the placement id.
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new InterstitialAdInteractionListener(slotID));
                    ttFullScreenVideoAd.showFullScreenVideoAd(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
                    // After removal, isInterstitialReady returns false, so a new loadInterstitial
                    // is needed before this placement can show again.
                    mPlacementIdToInterstitialAd.remove(slotID);
                    return;
                }

                LogHelper.d(TAG, "show failed no ad found for placement");
                // Failure goes to the listener passed to this call, while playback events go to
                // the listener registered at init.
                listener.onInterstitialAdShowFailed(CarpError.NO_FILL);
            }
        });
    }

    @Override
    public boolean isInterstitialReady(JSONObject config) {
        // Loads reject an empty slot id, so a config without "pid" never matches a stored ad and
        // this returns false.
        return mPlacementIdToInterstitialAd.containsKey(config.optString(PLACEMENT_ID));
    }

    // ################################### //
    // ####### Rewarded ADS methods ###### //
    // ################################### //

    @Override
    public void initRewardedVideo(final String appKey, final JSONObject config,
                                  final RewardedVideoSmashListener listener) {
        LogHelper.d(TAG, "initRewardedVideo");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = config.optString(APP_ID);
                if (TextUtils.isEmpty(appId)) {
                    LogHelper.d(TAG, "error - missing param = appID");
                    listener.onRewardedVideoInitFailed(CarpError.NO_FILL);
                    return;
                }

                LogHelper.d(TAG, "appId = "+appId);
                String slotID = config.optString(PLACEMENT_ID);
                if (TextUtils.isEmpty(slotID)) {
                    LogHelper.d(TAG, "error - missing param = slotID");
                    listener.onRewardedVideoInitFailed(CarpError.NO_FILL);
                    return;
                }

                // Same registration rule as the interstitial path: RewardedVideoAdLoadListener
                // does not store an ad when no listener is found for its placement.
                mPlacementIdToRewardedVideoSmashListener.put(slotID, listener);
                initSDK(appId);
                // Unlike the interstitial init, this starts a load right away. Its outcome arrives
                // later as onRewardedVideoAvailabilityChanged rather than as an init callback.
                loadRewardedVideo(slotID, listener);
            }
        });

    }

    /**
     * if rewarded video load request is needed
     * need to implement this method
     *
     * @param config the server item parameters
     */
    @Override
    public void fetchRewardedVideoForAutomaticLoad(final JSONObject config, final RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String slotID = config.optString(PLACEMENT_ID);
                // Uses the listener stored at init for this slot, so a slot that was never
                // initialised passes null here.
                loadRewardedVideo(slotID, mPlacementIdToRewardedVideoSmashListener.get(slotID));
            }
        });

    }

    /**
     * Requests a reward ad for one placement. The listener argument is used only to report an
     * empty id as unavailable; the load outcome goes through the map lookup in
     * RewardedVideoAdLoadListener.
     */
    private void loadRewardedVideo(String placementID, RewardedVideoSmashListener listener) {
        LogHelper.d(TAG, "loadRewardedVideo thread : "+Thread.currentThread());
        if(TextUtils.isEmpty(placementID)) {
            LogHelper.d(TAG, "error - missing param = slotID");
            // The null check covers the map miss that fetchRewardedVideoForAutomaticLoad can pass
            // in.
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false);
            }
            return;
        }

        mTTAdNative.loadRewardVideoAd(createAdSlot(placementID),
                new RewardedVideoAdLoadListener(placementID));
    }

    @Override
    public void showRewardedVideo(final JSONObject config, RewardedVideoSmashListener listener) {
        LogHelper.d(TAG, "showRewardedVideo");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String placementID = config.optString(PLACEMENT_ID);
                // Same pattern as showInterstitial: look up the ad, attach a fresh interaction
                // listener, show it in the foreground activity, then remove it so availability
                // turns false until the next load.
                if(isRewardedVideoAvailable(config)) {
                    ToolStatsHelper.reportBuVideoShow(Utils.getContext(), mSubKey, getRewardVideoSid());
                    TTRewardVideoAd ttRewardVideoAd = mPlacementIdToRewardedVideoAd.get(placementID);
                    // A new listener per show also gives each playback its own mIsRewarded flag.
                    ttRewardVideoAd.setRewardAdInteractionListener(new RewardedVideoAdInteractionListener(placementID));
                    ttRewardVideoAd.showRewardVideoAd(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
                    mPlacementIdToRewardedVideoAd.remove(placementID);
                    return;
                }

                LogHelper.d(TAG, "show failed - no ad for placement");
                // On a miss the caller gets a show failure first, then availability false.
                listener.onRewardedVideoAdShowFailed(CarpError.NO_FILL);
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        });

    }

    /**
     * checks if rewarded video is available by calling the adapter
     *
     * @param config the config
     * @return true if available false if not
     */
    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        LogHelper.d(TAG, "isRewardedVideoAvailable : "+config.optString(PLACEMENT_ID));
        return mPlacementIdToRewardedVideoAd.containsKey(config.optString(PLACEMENT_ID));
    }

    // ###### UTILS FUNCTIONS ###### //

    private void initSDK(final String appId) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag makes the first call init the SDK with its app id. The ad native object
                // below is rebuilt on every call and bound to the activity in the foreground at
                // that moment.
                if (mDidCallInitSDK.compareAndSet(false, true)) {
                    LogHelper.d(TAG, "appId = "+appId);
                    TTAdSdk.init(Utils.getContext(), mTTAdConfigBuilder.appId(appId).build());
                }
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
            }
        });
    }

    /**
     * Builds the request for one placement, asking for an express view the size of the foreground
     * activity's screen. For example, with screenWidthDp 360 and screenHeightDp 640, the accepted
     * size is Utils.dip2px of 360 and of 640 for that activity.
     */
    private AdSlot createAdSlot(String placementId) {
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        adSlotBuilder.setCodeId(placementId);
        // The foreground activity is read on every request, so the size follows the current
        // configuration, such as after a rotation.
        Activity activity = ActivityLifecycleMonitor.getInstance().getForegroundActivity();
        adSlotBuilder.setExpressViewAcceptedSize(Utils.dip2px(activity, activity.getResources().getConfiguration().screenWidthDp),
                Utils.dip2px(activity, activity.getResources().getConfiguration().screenHeightDp));
        return adSlotBuilder.build();
    }


    // ######################################### //
    // ########## RewardedVideo Helpers ######## //
    // ######################################### //

    private class RewardedVideoAdLoadListener implements TTAdNative.RewardVideoAdListener {

        /**
         * The placement this request was made for. It routes the result to the right listener and
         * map entry.
         */
        private String mPlacementId;

        RewardedVideoAdLoadListener (String placementID) {
            this.mPlacementId = placementID;
        }

        @Override
        public void onError(int code, String message) {
            LogHelper.d(TAG, Thread.currentThread().toString());
            LogHelper.d(TAG, String.format("load failed for placementId = %s, error code = %d, message = %s", mPlacementId, code, message));
            // The SDK error code is passed on as the stats result code; a successful load reports
            // 200 instead.
            StatsReportHelper.reportBuvEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, code, 0L);
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            LogHelper.d(TAG, "onRewardVideoAdLoad");
            LogHelper.d(TAG, Thread.currentThread().toString());
            StatsReportHelper.reportBuvEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, 200, 0L);
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            // With no listener registered the ad is discarded, not stored, so availability stays
            // false for that placement.
            if(listener == null) {
                return;
            }

            if(ttRewardVideoAd == null) {
                LogHelper.d(TAG, "load failed - ad is null");
                listener.onRewardedVideoAvailabilityChanged(false);
            } else {
                // Storing the ad before notifying means a showRewardedVideo call made from inside
                // this callback finds it.
                mPlacementIdToRewardedVideoAd.put(mPlacementId, ttRewardVideoAd);
                listener.onRewardedVideoAvailabilityChanged(true);
            }
        }

        /**
         * 视频资源加载到缓存的回调。
         */
        @Override
        public void onRewardVideoCached() {

        }
    }

    /**
     * Forwards playback events of one shown reward ad to the listener registered for its
     * placement. It also tracks whether the video finished, for the end-of-video stats.
     */
    private class RewardedVideoAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        private String mPlacementId;
        /**
         * Set by onVideoComplete and read by onAdClose. For example, show, complete, close reports
         * true, while show then close reports false.
         */
        private boolean mIsRewarded;

        RewardedVideoAdInteractionListener(String placementID) {
            this.mPlacementId = placementID;
        }

        @Override
        public void onAdShow() {
            LogHelper.d(TAG, "onAdShow");
            // reset flag
            mIsRewarded = false;
            ToolStatsHelper.reportBuVideoStartPlay(Utils.getContext(), mSubKey, getRewardVideoSid());
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onRewardedVideoAdStarted();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            LogHelper.d(TAG, "on Click");
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            LogHelper.d(TAG, "onAdClose");
            ToolStatsHelper.reportBuVideoEnd(Utils.getContext(), mSubKey, getRewardVideoSid(), mIsRewarded);
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            LogHelper.d(TAG, "onVideoComplete");
            // The reward is granted on video completion, not in onRewardVerify, whose body is
            // empty.
            mIsRewarded = true;
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onRewardedVideoAdRewarded();
            }
        }

        /**
         * A playback error is reported as a show failure, then availability false. The stored ad
         * was already removed from the map when it was shown.
         */
        @Override
        public void onVideoError() {
            LogHelper.d(TAG, "onVideoError");
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onRewardedVideoAdShowFailed(CarpError.NO_FILL);
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        }

        @Override
        public void onRewardVerify(boolean b, int i, String s) {

        }

        @Override
        public void onSkippedVideo() {

        }
    }


    // ######################################### //
    // ######### Interstitial Helpers ########## //
    // ######################################### //

    private class InterstitialAdLoadListener implements TTAdNative.FullScreenVideoAdListener{

        private String mPlacementId;

        InterstitialAdLoadListener(String placementId) {
            this.mPlacementId = placementId;
        }

        /**
         * On a load failure the error code goes to stats and the registered listener gets a load
         * failure. Nothing is stored, so isInterstitialReady stays false.
         */
        @Override
        public void onError(int code, String message) {
            StatsReportHelper.reportBuisEnd(Utils.getContext(), getInterstitialSid(), mSubKey, code, 0L);
            LogHelper.d(TAG, "onError : " + message);
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            if(listener != null) {
                listener.onInterstitialAdLoadFailed(CarpError.NO_FILL);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            LogHelper.d(TAG, "onFullScreenVideoAdLoad");
            StatsReportHelper.reportBuisEnd(Utils.getContext(), getInterstitialSid(), mSubKey, 200, 0L);
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            // Same rule as the rewarded loader: without a registered listener the ad is not kept.
            if (listener == null) {
                return;
            }
            if (ttFullScreenVideoAd == null) {
                listener.onInterstitialAdLoadFailed(CarpError.NO_FILL);
            }
            else {
                // Stored before onInterstitialAdReady, so a show triggered from that callback
                // finds it.
                mPlacementIdToInterstitialAd.put(mPlacementId, ttFullScreenVideoAd);
                listener.onInterstitialAdReady();
            }
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    }

    /**
     * Forwards playback events of one shown full-screen ad to the interstitial listener registered
     * for its placement, and reports show, click and close stats.
     */
    private class InterstitialAdInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

        private String mPlacementId;

        InterstitialAdInteractionListener(String placementId) {
            this.mPlacementId = placementId;
        }

        @Override
        public void onAdShow() {
            LogHelper.d(TAG, "onAdShow");
            ToolStatsHelper.reportInterstitialShowEnd(Utils.getContext(), mSubKey, getInterstitialSid(), "680");
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            if (listener != null) {
                // Opened is always sent before show succeeded, both from this one show event.
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            LogHelper.d(TAG, "onAdClick");
            ToolStatsHelper.reportBuisClick(Utils.getContext(), mSubKey, getInterstitialSid());
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            if (listener != null) {
                listener.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            LogHelper.d(TAG, "onAdClose");
            ToolStatsHelper.reportBuisClose(Utils.getContext(), mSubKey, getInterstitialSid());
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            if (listener != null) {
                listener.onInterstitialAdClosed();
            }
        }

        /**
         * Completion only logs here. No reward is involved, and the end of the ad is signalled
         * through onAdClose.
         */
        @Override
        public void onVideoComplete() {
            LogHelper.d(TAG, "onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {

        }
    }
}
