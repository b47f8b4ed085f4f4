/*
 * Bridges the mediation layer's interstitial and rewarded-video calls to the GDT SDK, keyed by the
 * placement id read from each params object. Init and load calls create or reuse one SDK ad object
 * per placement and store the caller's listener in a map. SDK callbacks arrive on per-placement
 * wrapper objects, which update the shared availability maps, send stats reports and forward the
 * event to that stored listener. Ready and available checks only read the availability maps, and
 * show calls clear them before displaying. Each SDK call is made inside a runnable passed to
 * Utils.runOnUiThread.
 */
package com.synovan.adapters;

import android.text.TextUtils;

import com.synovan.AbstractAdapter;
import com.synovan.interfaces.InterstitialSmashListener;
import com.synovan.interfaces.RewardedVideoSmashListener;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.CarpError;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GdtAdapter extends AbstractAdapter {

    private static final String TAG = "GdtAdapter";

    /**
     * Keys read from the params JSON. APP_ID gives the SDK app id passed to initSdk, and
     * PLACEMENT_ID gives the placement id that keys every map below. optString yields an empty
     * string when a key is absent.
     */
    private static final String APP_ID = "appKey";
    private static final String PLACEMENT_ID = "pid";

    // Intestitial
    private ConcurrentHashMap<String, UnifiedInterstitialAD> mPlacementIdToInterstitialAd;
    /**
     * The listener is registered per placement at init time and looked up here by the wrapper
     * callbacks. A placement's events therefore go to the listener from its latest init call, not
     * to the one passed to load or show.
     */
    private ConcurrentHashMap<String, InterstitialSmashListener> mPlacementIdToInterstitialSmashListener;

    // RewardedVideo
    private ConcurrentHashMap<String, RewardVideoAD> mPlacementIdToRewardedVideoAd;
    private ConcurrentHashMap<String, RewardedVideoSmashListener> mPlacementIdToRewardedVideoSmashListener;

    // These flags are used to check the availability of the interstitial/rewardedVideo ads for each rewarded placement id
    private ConcurrentHashMap<String, Boolean> mInterstitialAdsAvailability;
    /**
     * Set true by the SDK load callback. Set back to false by a show, a failed load or, for
     * rewarded video, a new load request. A placement that was never initialized has no entry and
     * reads as not ready.
     */
    private ConcurrentHashMap<String, Boolean> mRewardedVideoAdsAvailability;

    // This flag is used to check that the GDT init method was called.
    private static AtomicBoolean mDidCallInitSDK = new AtomicBoolean(false);

    /**
     * Each call yields a fresh adapter with its own empty maps, while the SDK init flag stays
     * shared across all instances.
     */
    public static GdtAdapter startAdapter(String subKey) {
        return new GdtAdapter(subKey);
    }

    private GdtAdapter(String subKey) {
        super(subKey);

        // Intestitial
        mPlacementIdToInterstitialAd = new ConcurrentHashMap<>();
        mPlacementIdToInterstitialSmashListener = new ConcurrentHashMap<>();

        // RewardedVideo
        mPlacementIdToRewardedVideoAd = new ConcurrentHashMap<>();
        mPlacementIdToRewardedVideoSmashListener = new ConcurrentHashMap<>();

        // These flags are used to check the availability of the interstitial/rewardedVideo ads for each rewarded placement id
        mInterstitialAdsAvailability = new ConcurrentHashMap<>();
        mRewardedVideoAdsAvailability = new ConcurrentHashMap<>();
    }

    /**
     * Initializes the SDK at most once per process. The flag is static, so the first adapter to
     * run this wins, and app ids passed later, even different ones, are ignored. compareAndSet
     * runs inside the UI-thread runnable, so two queued calls cannot both pass the check.
     */
    private void initSdk(final String gdtKey) {

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDidCallInitSDK.compareAndSet(false, true)) {
                    GDTADManager.getInstance().initWith(Utils.getContext(), gdtKey);
                }
            }
        });
    }

    @Override
    public void initInterstitial(String appKey, final JSONObject params, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "initInterstitial");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSdk(params.optString(APP_ID));
                final String id = params.optString(PLACEMENT_ID);
                // The listener is stored before the ad object is created, so the wrapper can find
                // it when the SDK calls back. Init success is reported right away, before any ad
                // is loaded, and readiness stays false until an onADReceive.
                mPlacementIdToInterstitialSmashListener.put(id, listener);
                // The ad is bound to the current foreground activity. Calling init again for the
                // same id replaces both the ad object and its listener.
                mPlacementIdToInterstitialAd.put(id, new UnifiedInterstitialAD(ActivityLifecycleMonitor.getInstance().getForegroundActivity(),
                        id, new InterstitialAdListenerWrapper(id)));

                // Re-init clears any earlier ready flag for this placement.
                mInterstitialAdsAvailability.put(id, false);
                listener.onInterstitialInitSuccess();
            }
        });
    }

    @Override
    public boolean isInterstitialReady(JSONObject params) {
        final String adUnitId = params.optString(PLACEMENT_ID);
        // A placement with no entry counts as not ready, instead of unboxing a missing value.
        return mInterstitialAdsAvailability.get(adUnitId) != null
                ? mInterstitialAdsAvailability.get(adUnitId)
                : false;
    }

    @Override
    public void loadInterstitial(final JSONObject params, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "loadInterstitial");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnifiedInterstitialAD ad = getInterstitialAd(params);
                // A null ad means the placement id is empty or init was never run for it.
                if (ad == null) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(CarpError.UNKNOWN_ZC_ERROR);
                    }
                    return;
                }
                // An ad that is already loaded and not yet shown is reported ready again, without
                // another load.
                if (isInterstitialReady(params)) {
                    listener.onInterstitialAdReady();
                    return;
                }

                // The outcome arrives later on InterstitialAdListenerWrapper, as onADReceive or
                // onNoAD.
                ad.loadFullScreenAD();
            }
        });
    }

    @Override
    public void showInterstitial(final JSONObject params, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "showInterstitial");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String adUnitId = params.optString(PLACEMENT_ID);
                // The flag is cleared before the null check, so every show attempt ends readiness
                // for this placement, even one that fails. A new load is needed afterwards.
                mInterstitialAdsAvailability.put(adUnitId, false);
                final UnifiedInterstitialAD ad = getInterstitialAd(params);
                if (ad == null) {
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
                    }
                    return;
                }
                //上报请求展示
                ToolStatsHelper.reportGdtisShow(Utils.getContext(), mSubKey, getInterstitialSid());
                // Shown in the foreground activity at show time, which may differ from the one the
                // ad was created with.
                ad.showFullScreenAD(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
            }
        });
    }

    @Override
    public void fetchRewardedVideoForAutomaticLoad(final JSONObject params, RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener argument is not used here. Events go to the listener stored by
                // initRewardedVideo for this placement.
                loadRewardedVideo(params.optString(PLACEMENT_ID));
            }
        });
    }

    @Override
    public void initRewardedVideo(String appKey, final JSONObject params, final RewardedVideoSmashListener listener) {
        // Unlike the interstitial path, this runs on the caller's thread. The listener is stored
        // before loadRewardedVideo queues its UI work, so it is in the map before onADLoad can
        // fire. Init starts a load at once and sends no separate init-success callback.
        initSdk(params.optString(APP_ID));
        String placementId = params.optString(PLACEMENT_ID);
        mPlacementIdToRewardedVideoSmashListener.put(placementId, listener);
        loadRewardedVideo(placementId);
    }

    private void loadRewardedVideo(final String placementId) {

        LogHelper.d(TAG, "loadRewardedVideo");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One RewardVideoAD per placement is created on the first load and reused
                // afterwards. It is built with the app context rather than an activity.
                RewardVideoAD rewardedVideoAd =  mPlacementIdToRewardedVideoAd.get(placementId);

                if (rewardedVideoAd == null) {
                    rewardedVideoAd = new RewardVideoAD(Utils.getContext(), placementId, new RewardVideoADListenerWrapper(placementId));
                    mPlacementIdToRewardedVideoAd.put(placementId, rewardedVideoAd);
                }

                // Cleared before loadAD so that isRewardedVideoAvailable reports false while a
                // reload is pending. onADLoad sets it back to true.
                mRewardedVideoAdsAvailability.put(placementId, false);
                rewardedVideoAd.loadAD(); // Loads and caches an ad to be used later
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject params) {
        final String adUnitId = params.optString(PLACEMENT_ID);
        // containsKey guards the unboxing. Entries are only ever stored as non-null Booleans, so a
        // present key always unboxes.
        return mRewardedVideoAdsAvailability.containsKey(adUnitId) && mRewardedVideoAdsAvailability.get(adUnitId);
    }

    @Override
    public void showRewardedVideo(final JSONObject params, final RewardedVideoSmashListener listener) {

        LogHelper.d(TAG, "showRewardedVideo");

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String placementId = params.optString(PLACEMENT_ID);
                RewardVideoAD ad = mPlacementIdToRewardedVideoAd.get(placementId);
                // No ad object means no load was ever requested for this placement. The caller
                // gets both a show failure and an availability-false event.
                if (ad == null) {
                    listener.onRewardedVideoAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
                    listener.onRewardedVideoAvailabilityChanged(false);
                    return;
                }

                // The ad is marked as not available once it is shown.
                mRewardedVideoAdsAvailability.put(placementId, false);

                // The show request is reported to stats before showAD, whether or not the SDK
                // later fires onADShow.
                ToolStatsHelper.reportGdtVideoShow(Utils.getContext(), mSubKey, getRewardVideoSid());
                ad.showAD(ActivityLifecycleMonitor.getInstance().getForegroundActivity());
            }
        });
    }

    /**
     * Returns null for an empty placement id, which optString also yields when the key is absent.
     * Also returns null for an id that was never passed to initInterstitial.
     */
    private UnifiedInterstitialAD getInterstitialAd(final JSONObject config) {

        final String adUnitId = config.optString(PLACEMENT_ID);
        if (TextUtils.isEmpty(adUnitId) || !mPlacementIdToInterstitialAd.containsKey(adUnitId)) {
            return null;
        }

        return mPlacementIdToInterstitialAd.get(adUnitId);
    }

    /**
     * Notifies the Mediation when the RewardedVideo ad has been loaded, shown, closed etc.
     */
    private class RewardVideoADListenerWrapper implements RewardVideoADListener {

        /**
         * One wrapper exists per RewardVideoAD, so this id and the reward flag belong to a single
         * placement.
         */
        private String mPlacementId;
        /**
         * Reset when a view starts and set once onReward fires, then passed to the close report to
         * record whether the view earned a reward.
         */
        private boolean isRewarded;
        RewardVideoADListenerWrapper(String placementId) {
            mPlacementId = placementId;
        }

        @Override
        public void onADLoad() {
            LogHelper.i(TAG, "onADLoad");

            // Marks the placement ready first, then reports to stats and tells the stored listener
            // that availability is true. The fixed 200 sits in the argument where onError passes
            // the SDK error code.
            mRewardedVideoAdsAvailability.put(mPlacementId, true);
            StatsReportHelper.reportGdtVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, 200, 0L);
            RewardedVideoSmashListener listener =  mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            listener.onRewardedVideoAvailabilityChanged(true);
        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onADShow() {
            // The flag is reset for each view, so a reward from an earlier view does not carry
            // into this view's close report.
            isRewarded = false;
            ToolStatsHelper.reportGdtVideoStartPlay(Utils.getContext(), mSubKey, getRewardVideoSid());
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            listener.onRewardedVideoAdStarted();
        }

        @Override
        public void onADExpose() {
            //已曝光
        }

        @Override
        public void onReward() {
            isRewarded = true;
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            listener.onRewardedVideoAdRewarded();
        }

        @Override
        public void onADClick() {
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            listener.onRewardedVideoAdClicked();
        }

        @Override
        public void onVideoComplete() {
            //视频播放完毕时回调该方法
        }

        @Override
        public void onADClose() {
            // Reports the close with whether onReward fired during this view, then notifies the
            // listener. Availability stays false from showRewardedVideo until a new load succeeds.
            ToolStatsHelper.reportGdtVideoEnd(Utils.getContext(), mSubKey, getRewardVideoSid(), isRewarded);
            RewardedVideoSmashListener listener = mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            listener.onRewardedVideoAdClosed();
        }

        @Override
        public void onError(AdError adError) {
            LogHelper.i(TAG, "onError  : " + adError.getErrorMsg());

            // Every SDK error reaches the listener as NO_FILL plus availability false. The actual
            // error code goes only to the stats report.
            mRewardedVideoAdsAvailability.put(mPlacementId, false);

            StatsReportHelper.reportGdtVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, adError.getErrorCode(), 0L);
            RewardedVideoSmashListener listener =  mPlacementIdToRewardedVideoSmashListener.get(mPlacementId);
            if (listener != null) {
                listener.onRewardedVideoLoadFailed(CarpError.NO_FILL);
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        }
    }

    /**
     * Interstitial counterpart of the rewarded wrapper, one per UnifiedInterstitialAD created in
     * initInterstitial. It keeps no reward state.
     */
    private class InterstitialAdListenerWrapper implements UnifiedInterstitialADListener {

        private String mPlacementId;

        InterstitialAdListenerWrapper(String placementId) {
            mPlacementId = placementId;
        }

        @Override
        public void onADReceive() {
            LogHelper.i(TAG, "onADReceive");
            // Sets ready before notifying, so an isInterstitialReady call made from the listener
            // already sees true.
            mInterstitialAdsAvailability.put(mPlacementId, true);
            StatsReportHelper.reportGdtInterstitialEnd(Utils.getContext(), getInterstitialSid(), mSubKey, 200, 0L);
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            listener.onInterstitialAdReady();
        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onNoAD(AdError adError) {
            LogHelper.i(TAG, "onNoAD : " + adError.getErrorMsg());

            // A load failure with any code becomes NO_FILL for the listener. Ready stays false
            // until a later onADReceive.
            mInterstitialAdsAvailability.put(mPlacementId, false);

            StatsReportHelper.reportGdtInterstitialEnd(Utils.getContext(), getInterstitialSid(),
                    mSubKey, adError.getErrorCode(), 0L);

            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            listener.onInterstitialAdLoadFailed(CarpError.NO_FILL);
        }

        @Override
        public void onADOpened() {
            // The show-end stats report is sent when the ad opens, before the listener hears of
            // show success.
            ToolStatsHelper.reportInterstitialShowEnd(Utils.getContext(),
                    mSubKey, getInterstitialSid(), "682");
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            listener.onInterstitialAdShowSucceeded();
        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClicked() {
            ToolStatsHelper.reportGdtisClick(Utils.getContext(), mSubKey, getInterstitialSid());
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADClosed() {
            // Closing does not touch the ready flag. showInterstitial already cleared it, so the
            // next loadInterstitial fetches a new ad.
            ToolStatsHelper.reportGdtisClose(Utils.getContext(), mSubKey, getInterstitialSid());
            InterstitialSmashListener listener = mPlacementIdToInterstitialSmashListener.get(mPlacementId);
            listener.onInterstitialAdClosed();
        }
    }
}
