/*
 * Connects the mediation layer to the Mintegral SDK for rewarded video and interstitial ads,
 * keying all per-ad state by the "unitId" string read from each JSONObject config. The init calls
 * store the caller's smash listener for each unit ID and start an SDK init that is guarded by the
 * static initState and runs again only after a failure. The load calls create or reuse one
 * Mintegral handler per unit ID and call load on it. The wrapper listeners attached to each
 * handler turn SDK callbacks into availability flags and smash-listener events, and the show
 * calls check those flags first. Most public entry points post their work through
 * Utils.runOnUiThread, while SDK callbacks write the same ConcurrentHashMaps.
 */
package com.synovan.adapters;

import android.text.TextUtils;

import com.ironsource.mediationsdk.INetworkInitCallbackListener;
import com.synovan.AbstractAdapter;
import com.synovan.interfaces.InterstitialSmashListener;
import com.synovan.interfaces.RewardedVideoSmashListener;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.out.SDKInitStatusListener;
import com.galvotor.CarpError;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Instances come only from startAdapter. The listener, handler and availability maps belong to
 * each instance, while the SDK init state and the SDK object are static and shared by all
 * instances.
 */
public class MintegralAdapter extends AbstractAdapter implements INetworkInitCallbackListener {

    // Intialization params
    private static final String TAG = MintegralAdapter.class.getSimpleName();

    private static HashSet<INetworkInitCallbackListener> initCallbackListeners = new HashSet<>();

    /**
     * Static, so every adapter instance sees one init lifecycle. initSDK moves it from NONE or
     * FAILED to IN_PROGRESS before calling init, and the SDK callback later moves it to SUCCESS or
     * FAILED.
     */
    private static InitState initState = InitState.INIT_STATE_NONE;
    /**
     * Tri-state value. Null means no GDPR consent is passed to the SDK; otherwise initSDK turns
     * true into 1 and false into 0. It is read only when init actually runs.
     */
    private static Boolean consentCollectingUserData = null;
    /**
     * Null means setDoNotTrackStatus is never called; otherwise the Boolean is passed through
     * unchanged during init.
     */
    private static Boolean doNotSellCollectingUserData = null;

    // Rewarded Video
    private ConcurrentHashMap<String, RewardedVideoSmashListener> mRewardedVideoAdUnitIdToSmashListener = new ConcurrentHashMap<>();
    /**
     * Holds one handler per unit ID, created lazily by getRewardedVideoAdHandler and reused for
     * every later load and show.
     */
    private ConcurrentHashMap<String, MTGRewardVideoHandler> mRewardedVideoAdUnitIdToAdHandler = new ConcurrentHashMap<>();
    /**
     * Set to true by a successful load callback and to false by a failed load or by any show
     * attempt. A unit with no key counts as unavailable.
     */
    private ConcurrentHashMap<String, Boolean> mRewardedVideoAdsAvailability = new ConcurrentHashMap<>();
    /**
     * Holds the "pid" saved by initRewardedVideo, so loadRewardVideo can build a handler without
     * access to the config.
     */
    private ConcurrentHashMap<String, String> mRewardedVideoAdUnitIdToPlacementId = new ConcurrentHashMap<>();
    // Interstitial
    private ConcurrentHashMap<String, InterstitialSmashListener> mInterstitialAdUnitIdToSmashListener = new ConcurrentHashMap<>();
    /**
     * Holds one handler per unit ID, built lazily by getInterstitialAdHandler and cached for the
     * adapter's lifetime.
     */
    private ConcurrentHashMap<String, MTGInterstitialVideoHandler> mInterstitialAdUnitIdToAdHandler = new ConcurrentHashMap<>();
    /**
     * Follows the same rule as the rewarded map: true after a load success, false after a load
     * failure or a show attempt.
     */
    private ConcurrentHashMap<String, Boolean> mInterstitialAdsAvailability = new ConcurrentHashMap<>();

    /**
     * Assigned on the first initSDK run that passes the NONE check, then used for the consent
     * setters and for init.
     */
    private static MIntegralSDK mintegralSdk;


    private interface ResultListener {
        void onSuccess();

        void onFail(CarpError error);
    }

    /**
     * The subKey goes to the base class and comes back as mSubKey in every stats report below.
     */
    private MintegralAdapter(String subKey) {
        super(subKey);
    }

    public static MintegralAdapter startAdapter(String subKey) {
        return new MintegralAdapter(subKey);
    }

    /**
     * Initializes the Mintegral SDK; later calls are ignored while init is running or after it
     * succeeded, and start it again after it failed.
     */
    private void initSDK(final String adUnitId, final String appId, final String appKey) {

        LogHelper.e(TAG, "initSDK : appId = " + appId);
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and the state change both happen inside the posted Runnable. Every
                // instance that calls registers for the init result; a second call made while
                // init is running sees IN_PROGRESS and starts nothing.
                initCallbackListeners.add(MintegralAdapter.this);
                if (initState == InitState.INIT_STATE_NONE || initState == InitState.INIT_STATE_FAILED) {
                    initState = InitState.INIT_STATE_IN_PROGRESS;


                    mintegralSdk = MIntegralSDKFactory.getMIntegralSDK();
                    // Builds the configuration map from appId and appKey first; init consumes it
                    // only after the consent values are applied.
                    Map<String, String> map = mintegralSdk.getMTGConfigurationMap(appId, appKey);

                    // Regulation, setting GDPR consent
                    if (consentCollectingUserData != null) {
                        // Converts the Boolean to an int flag: true becomes 1, false becomes 0.
                        int canCollect = consentCollectingUserData ? 1: 0;
                        mintegralSdk.setConsentStatus(Utils.getContext(), canCollect);
                    }
                    // Regulation, setting CCPA do-not-sell
                    if (doNotSellCollectingUserData != null) {
                        mintegralSdk.setDoNotTrackStatus(doNotSellCollectingUserData);
                    }


                    // GDPR and do-not-track values are set before this call, so they are already
                    // in place when init is requested.
                    mintegralSdk.init(map, Utils.getContext(), new SDKInitStatusListener() {
                        @Override
                        public void onInitSuccess() {

                            LogHelper.d(TAG, "onInitSuccess");
                            initState = InitState.INIT_STATE_SUCCESS;

                            // The interstitial listeners of every registered instance are
                            // notified. Rewarded listeners get no init callback and learn the
                            // outcome only from load results.
                            for (INetworkInitCallbackListener adapter : initCallbackListeners) {
                                adapter.onNetworkInitCallbackSuccess();
                            }
                            initCallbackListeners.clear();
                        }

                        @Override
                        public void onInitFail() {

                            LogHelper.d(TAG, "onInitFail");
                            // The registered instances' interstitial listeners hear of the failure,
                            // and the next initSDK call starts init again.
                            initState = InitState.INIT_STATE_FAILED;
                            for (INetworkInitCallbackListener adapter : initCallbackListeners) {
                                adapter.onNetworkInitCallbackFailed("mintegral init failed");
                            }
                            initCallbackListeners.clear();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onNetworkInitCallbackSuccess() {
        for (InterstitialSmashListener listener: mInterstitialAdUnitIdToSmashListener.values()) {
            listener.onInterstitialInitSuccess();
        }
    }

    @Override
    public void onNetworkInitCallbackFailed(String errorMessage) {
        for (InterstitialSmashListener listener: mInterstitialAdUnitIdToSmashListener.values()) {
            listener.onInterstitialInitFailed(new CarpError(errorMessage));
        }
    }

    /******** Rewarded Video API **********/

    /**
     * Init video ad
     * 1) Save current adUnitId and listener
     * 2) Call MTG Init
     * Callback: once vide available or failed.
     */
    @Override
    public void initRewardedVideo(String appKey, final JSONObject config, final RewardedVideoSmashListener listener) {

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString returns an empty string for a missing key, so an incomplete config
                // produces empty IDs rather than an exception.
                String adUnitId = config.optString("unitId");
                String appId = config.optString("appId");
                String pid = config.optString("pid");
                String aKey = config.optString("appKey");

                // store current adUnitId and listener
                mRewardedVideoAdUnitIdToSmashListener.put(adUnitId, listener);
                mRewardedVideoAdUnitIdToPlacementId.put(adUnitId, pid);
                initSDK(adUnitId, appId, aKey);
                // Load is requested right after init is requested, without waiting for
                // onInitSuccess.
                loadRewardVideo(adUnitId);
            }
        });
    }

    /**
     * Load video
     * Callback: once vide available or failed.
     */
    @Override
    public void fetchRewardedVideoForAutomaticLoad(final JSONObject config, RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadRewardVideo reports to the listener that initRewardedVideo stored for this
                // unit ID and uses the pid saved there.
                String adUnitId = config.optString("unitId");
                loadRewardVideo(adUnitId);
            }
        });
    }

    /**
     * If an ad is already loaded, reports it as available at once. Otherwise it gets or creates
     * the unit's handler and starts a load, whose result arrives later through
     * RewardVideoListenerWrapper. For example, after one successful load the flag is true, so a
     * second call only re-sends onRewardedVideoAvailabilityChanged(true) and sends no new request.
     */
    private void loadRewardVideo(String adUnitId) {
        RewardedVideoSmashListener listener = mRewardedVideoAdUnitIdToSmashListener.get(adUnitId);
        String adPlacementId = mRewardedVideoAdUnitIdToPlacementId.get(adUnitId);

        // An empty unit ID (the optString default) is reported as unavailable without involving
        // the SDK.
        if (TextUtils.isEmpty(adUnitId)) {
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false);
            }
            return;
        }

        if (isRewardedVideoAvailable(adUnitId)) {
            listener.onRewardedVideoAvailabilityChanged(true);
        } else {
            MTGRewardVideoHandler rewardVideoHandler = getRewardedVideoAdHandler(adPlacementId, adUnitId);
            rewardVideoHandler.load();
        }
    }

    /**
     * Show video
     */
    @Override
    public void showRewardedVideo(final JSONObject config, final RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adPlacementId = config.optString("pid");
                String adUnitId = config.optString("unitId");

                // Two checks must pass: the adapter's own flag, set by the load callback, and the
                // handler's isReady.
                if (isRewardedVideoAvailable(config)) {

                    MTGRewardVideoHandler rewardVideoHandler = getRewardedVideoAdHandler(adPlacementId, adUnitId);
                    if (rewardVideoHandler.isReady()) {
                        // The show stat is reported just before show is called; the start and
                        // close stats come later from the wrapper.
                        ToolStatsHelper.reportMintegralVideoShow(Utils.getContext(), mSubKey, getRewardVideoSid());
                        rewardVideoHandler.show(adPlacementId);
                    } else {
                        sendRewardedVideoShowFailedError(listener,
                                "video not available for adUnitId = " + adUnitId);
                    }

                    // The flag is cleared after every attempt, whether show was called or isReady
                    // failed. The next show therefore needs a new successful load.
                    mRewardedVideoAdsAvailability.put(adUnitId, false);

                } else {
                    sendRewardedVideoShowFailedError(listener,
                            "video not available for adUnitId = " + adUnitId);
                }
            }
        });
    }

    /**
     * Return HashMap true if video ad exists
     */
    @Override
    public boolean isRewardedVideoAvailable(final JSONObject config) {
        String adUnitId = config.optString("unitId");
        // An absent unitId becomes an empty string, which has no entry in the map, so the result
        // is false.
        return isRewardedVideoAvailable(adUnitId);
    }

    private boolean isRewardedVideoAvailable(String adUnitId) {
        boolean isRewardedVideoAvailable = false;
        // The containsKey check comes before unboxing get, so a unit that has never had a load
        // result returns false instead of throwing.
        if (mRewardedVideoAdsAvailability.containsKey(adUnitId)) {
            if (mRewardedVideoAdsAvailability.get(adUnitId)) {
                isRewardedVideoAvailable = true;
            }
        }
        return isRewardedVideoAvailable;
    }

    private void sendRewardedVideoShowFailedError(RewardedVideoSmashListener listener, String errorMessage) {
        // Every show failure reaches the listener as CarpError.UNKNOWN_ZC_ERROR, whatever the
        // cause.
        listener.onRewardedVideoAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
    }

    /******** Interstitial API **********/

    /**
     * Init interstitial
     * Callback: once vide available or failed.
     */
    @Override
    public void initInterstitial(String appKey, JSONObject config, InterstitialSmashListener listener) {
        String appId = config.optString("appId");
        String aKey = config.optString("appKey");
        String adUnitId = config.optString("unitId");

        // Runs on the caller's thread, unlike the rewarded init. The listener is stored first so
        // that a pending onInitSuccess will find it in the map.
        mInterstitialAdUnitIdToSmashListener.put(adUnitId, listener);
        // After an earlier init succeeded, success is reported directly, because onInitSuccess
        // does not fire again. While init is running, initSDK only registers this instance, so
        // the pending callback notifies its interstitial listeners as well.
        if (initState == InitState.INIT_STATE_SUCCESS) {
            listener.onInterstitialInitSuccess();
        } else {
            initSDK(adUnitId, appId, aKey);
        }
    }

    /**
     * Load interstitial
     * Callback: once vide available or failed.
     */
    @Override
    public void loadInterstitial(final JSONObject config, final InterstitialSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString("unitId");
                String adPlacementId = config.optString("pid");

                // An empty unit ID fails immediately with PARAMS_ERROR, before any handler is
                // created.
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onInterstitialAdLoadFailed(CarpError.PARAMS_ERROR);
                    return;
                }
                // An ad loaded earlier and not yet shown is reported ready again without a new SDK
                // request.
                if (isInterstitialReady(config)) {
                    LogHelper.d(TAG, "mintegral is ready");
                    listener.onInterstitialAdReady();
                } else {
                    // The placement ID from this config is used only if no handler exists yet for
                    // the unit.
                    MTGInterstitialVideoHandler interstitialHandler = getInterstitialAdHandler(adPlacementId, adUnitId);
                    LogHelper.d(TAG, "mintegral real load");
                    interstitialHandler.load();
                }
            }
        });
    }

    /**
     * Show interstitial
     * Callback:
     * (a) onInterstitialAdOpened;
     * (b) onInterstitialAdClosed;
     * (c) onInterstitialAdShowSucceeded;
     * (d) onInterstitialAdClicked;
     * (d) onInterstitialAdShowFailed;
     */
    @Override
    public void showInterstitial(final JSONObject config, final InterstitialSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString("unitId");
                String adPlacementId = config.optString("pid");
                // Uses the same two checks as the rewarded show: the availability flag from the
                // load callback, then the handler's isReady.
                if (isInterstitialReady(config)) {
                    MTGInterstitialVideoHandler interstitialHandler = getInterstitialAdHandler(adPlacementId, adUnitId);
                    if (interstitialHandler.isReady()) {
                        ToolStatsHelper.reportMintegralIsShow(Utils.getContext(), mSubKey, getInterstitialSid());
                        interstitialHandler.show();
                    } else {
                        sendInterstitialShowFailedError(listener,
                                "not available for adUnitId = " + adUnitId + ", adPlacementId = " + adPlacementId);
                    }

                    // The flag is cleared whether or not show was called, so showing again
                    // requires a new load.
                    mInterstitialAdsAvailability.put(adUnitId, false);

                } else {
                    sendInterstitialShowFailedError(listener,
                            "not available for adUnitId = " + adUnitId + ", adPlacementId = " + adPlacementId);
                }
            }
        });
    }

    /**
     * Return HashMap true if video ad exists
     */
    @Override
    public boolean isInterstitialReady(final JSONObject config) {
        String adUnitId = config.optString("unitId");
        boolean isInterstitialReady = false;
        // The containsKey check avoids unboxing a null, so a unit with no load result returns
        // false.
        if (mInterstitialAdsAvailability.containsKey(adUnitId)) {
            if (mInterstitialAdsAvailability.get(adUnitId)) {
                isInterstitialReady = true;
            }
        }
        return isInterstitialReady;
    }

    private void sendInterstitialShowFailedError(InterstitialSmashListener listener, String errorMessage) {
        // Every interstitial show failure reaches the listener as CarpError.UNKNOWN_ZC_ERROR.
        listener.onInterstitialAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
    }

    /******** Internal Helper API **********/
    private MTGRewardVideoHandler getRewardedVideoAdHandler(String adPlacementId, String adUnitId) {
        // The cache is keyed by unit ID only. If a later call passes a different placement ID for
        // the same unit, it still gets the first handler, built with the first placement ID.
        if (mRewardedVideoAdUnitIdToAdHandler.containsKey(adUnitId)) {
            return mRewardedVideoAdUnitIdToAdHandler.get(adUnitId);
        } else {
            MTGRewardVideoHandler rewardVideoHandler = new MTGRewardVideoHandler(Utils.getContext(),
                    adPlacementId, adUnitId);
            // The wrapper captures this unit ID, so every callback from this handler updates that
            // unit's availability entry and notifies that unit's listener.
            rewardVideoHandler.setRewardVideoListener(new RewardVideoListenerWrapper(adUnitId));
            mRewardedVideoAdUnitIdToAdHandler.put(adUnitId, rewardVideoHandler);
            return rewardVideoHandler;
        }
    }

    private MTGInterstitialVideoHandler getInterstitialAdHandler(String adPlacementId, String adUnitId) {
        if (mInterstitialAdUnitIdToAdHandler.containsKey(adUnitId)) {
            return mInterstitialAdUnitIdToAdHandler.get(adUnitId);
        } else {
            LogHelper.d(TAG, "adPlacementId : " + adPlacementId + ", adUnitId : " + adUnitId);
            MTGInterstitialVideoHandler interstitialHandler = new MTGInterstitialVideoHandler(Utils.getContext(),
                    adPlacementId, adUnitId);
            // The wrapper binds the handler's callbacks to this unit ID's listener and
            // availability entry.
            interstitialHandler.setInterstitialVideoListener(new InterstitialVideoListenerWrapper(adUnitId));
            mInterstitialAdUnitIdToAdHandler.put(adUnitId, interstitialHandler);
            return interstitialHandler;
        }
    }

    /**
     * An inner class, so its callbacks can reach the enclosing adapter's maps, mSubKey and stats
     * helpers. It ignores the unitId arguments the SDK passes and uses the captured adUnitId
     * instead.
     */
    public class RewardVideoListenerWrapper implements RewardVideoListener {

        private String adUnitId;

        public RewardVideoListenerWrapper(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onLoadSuccess(String placementId, String unitId) {
        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            // The stat is reported before the listener check, so it is recorded even for a unit
            // with no stored listener. Success passes 200 here; the failure path passes -1.
            StatsReportHelper.reportMintegralVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey,
                    200, 0L);
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                // The flag is set before the listener is notified, so isRewardedVideoAvailable
                // already returns true inside those callbacks.
                mRewardedVideoAdsAvailability.put(adUnitId, true);

                // Anything thrown by onRewardedVideoLoadSuccess is caught, so the availability
                // callback below still runs.
                try {
                    mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoLoadSuccess();
                } catch (Throwable t){

                }
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAvailabilityChanged(true);
            }
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {

            StatsReportHelper.reportMintegralVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey,
                    -1, 0L);
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                // Clearing the flag lets a later loadRewardVideo start a fresh load instead of
                // reporting the ad as ready.
                mRewardedVideoAdsAvailability.put(adUnitId, false);

                // Anything thrown by the load-failed callback is caught, so the availability
                // callback still runs.
                try {
                    mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoLoadFailed(new CarpError(errorMsg));
                } catch (Throwable t){

                }
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAvailabilityChanged(false);
            }
        }

        @Override
        public void onAdShow() {

            // The start-play stat is always reported, even when no listener is stored for the
            // unit.
            ToolStatsHelper.reportMintegralVideoStartPlay(Utils.getContext(), mSubKey, getRewardVideoSid());
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAdStarted();
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            // The reward is granted only when the SDK reports a complete view. It always arrives
            // before onRewardedVideoAdClosed. rewardName and rewardAmount are not passed on.
            if (isCompleteView) {
                if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                    mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAdRewarded();
                }
            }
            // The end stat carries isCompleteView, so it records both complete and cut-short
            // views.
            ToolStatsHelper.reportMintegralVideoEnd(Utils.getContext(), mSubKey, getRewardVideoSid(), isCompleteView);
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onShowFail(String errorMsg) {
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                // The SDK's error text is wrapped in a CarpError, unlike the adapter's own show
                // failures, which always use UNKNOWN_ZC_ERROR.
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAdShowFailed(new CarpError(errorMsg));
            }
        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            if (mRewardedVideoAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mRewardedVideoAdUnitIdToSmashListener.get(adUnitId).onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onVideoComplete(String placementId, String unitId) {
        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
        }
    }

    /**
     * Unlike the rewarded wrapper, this one updates availability even when no listener is stored
     * for the unit.
     */
    public class InterstitialVideoListenerWrapper implements InterstitialVideoListener {
        private String adUnitId;

        public InterstitialVideoListenerWrapper(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onLoadSuccess(String placementId, String unitId) {
        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            LogHelper.d(TAG, "onVideoLoadSuccess");
            StatsReportHelper.reportMintegralInterstitialEnd(Utils.getContext(),
                    getInterstitialSid(), mSubKey, 200, 0L);

            // The flag is written before onInterstitialAdReady, so isInterstitialReady returns
            // true inside that callback.
            mInterstitialAdsAvailability.put(adUnitId, true);
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdReady();
            }
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            LogHelper.d(TAG, "onVideoLoadFail : " + errorMsg);
            StatsReportHelper.reportMintegralInterstitialEnd(Utils.getContext(),
                    getInterstitialSid(), mSubKey, -1, 0L);
            // Clearing the flag makes the next loadInterstitial send a real load request.
            mInterstitialAdsAvailability.put(adUnitId, false);
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdLoadFailed(new CarpError(errorMsg));
            }
        }

        @Override
        public void onAdShow() {
            ToolStatsHelper.reportInterstitialShowEnd(Utils.getContext(), mSubKey,
                    getInterstitialSid(), "683");
            // One SDK show event produces two listener calls, opened and then show-succeeded, in
            // that order.
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdOpened();
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdShowSucceeded();
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            // The close stat is reported before the listener check; isCompleteView is not used for
            // interstitials.
            ToolStatsHelper.reportMintegralIsClose(Utils.getContext(), mSubKey, getInterstitialSid());
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdClosed();
            }
        }

        @Override
        public void onShowFail(String errorMsg) {
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdShowFailed(new CarpError(errorMsg));
            }
        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            // The click stat is reported even when no listener is stored for the unit.
            ToolStatsHelper.reportMintegralIsClick(Utils.getContext(), mSubKey, getInterstitialSid());
            if (mInterstitialAdUnitIdToSmashListener.containsKey(adUnitId)) {
                mInterstitialAdUnitIdToSmashListener.get(adUnitId).onInterstitialAdClicked();
            }
        }

        @Override
        public void onVideoComplete(String placementId, String unitId) {
        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
        }

        @Override
        public void onAdCloseWithIVReward(boolean isCompleteView, int rewardAlertStatus) {
        }
    }

    /**
     * In this code the state moves from NONE to IN_PROGRESS and then to SUCCESS or FAILED; after
     * FAILED the next init moves it to IN_PROGRESS again. Nothing here sets it back to NONE.
     */
    protected enum InitState {
        INIT_STATE_NONE, INIT_STATE_IN_PROGRESS, INIT_STATE_SUCCESS, INIT_STATE_FAILED
    }
}
