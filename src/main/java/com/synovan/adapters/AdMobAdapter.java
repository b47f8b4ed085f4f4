/*
 * Connects the mediation layer to the Google Mobile Ads SDK for rewarded video and interstitial
 * ads, keyed by the ad unit id read from the "pid" field of each config. Public entry points that
 * touch SDK objects post their work to the UI thread through Utils.runOnUiThread. The SDK is
 * initialized once per process through a shared atomic flag. Ad objects, per-unit availability
 * flags and mediation listeners sit in concurrent maps, so SDK callbacks can find the listener
 * registered at init and relay load, show, close, click and reward events, with stats recorded
 * alongside. The expected order is init, then load, then an availability check, then show.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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
 * One adapter is built per sub key; the key goes to the superclass, and the inherited mSubKey is
 * attached to every stats report below.
 */
public class AdMobAdapter extends AbstractAdapter {

    private static final String TAG = "AdMobAdapter";

    /**
     * Static, so every adapter instance shares one initialization; only the first caller to flip
     * it schedules MobileAds.initialize.
     */
    private static AtomicBoolean mDidInitSdk = new AtomicBoolean(false);
    // 插页
    private ConcurrentHashMap<String, InterstitialAd> mAdIdToInterstitialAd;
    /**
     * True only after onAdLoaded or a load call that finds the ad already loaded; reset to false
     * when a load starts, the ad is shown or a load fails.
     */
    private ConcurrentHashMap<String, Boolean> mInterstitialAdsAvailability;
    // 激励广告
    private ConcurrentHashMap<String, RewardedVideoSmashListener> mAdUnitIdToRewardedVideoListener;
    /**
     * A unit's entry is dropped on its show and on its load failure, so the next load for that
     * unit builds a fresh RewardedAd.
     */
    private ConcurrentHashMap<String, RewardedAd> mAdIdToRewardedVideoAd;
    /**
     * Read by isRewardedVideoAvailable; false while a load is pending, true after
     * onRewardedAdLoaded, false again once shown or failed.
     */
    private ConcurrentHashMap<String, Boolean> mRewardedVideoAdsAvailability;
    /**
     * Filled by initInterstitial; AdListener callbacks look the listener up when they fire and
     * skip the notification if none is registered.
     */
    private ConcurrentHashMap<String, InterstitialSmashListener> mAdUnitIdToInterstitialListener;

    /**
     * Config key whose value is used as the ad unit id throughout, both as the SDK unit id and as
     * the key of every map.
     */
    private static final String PLACEMENT_ID = "pid";

    /**
     * get an instance of the admob adapter object
     *
     * @return a new adapter for the given sub key
     */
    public static AdMobAdapter startAdapter(String subKey) {
        LogHelper.d(TAG, "startAdapter");
        // The constructor is private, so this factory is the only way to obtain an adapter.
        return new AdMobAdapter(subKey);
    }

    private AdMobAdapter(String subKey) {
        super(subKey);
        mAdIdToInterstitialAd = new ConcurrentHashMap<>();
        mInterstitialAdsAvailability = new ConcurrentHashMap<>();
        mAdIdToRewardedVideoAd = new ConcurrentHashMap<>();
        mRewardedVideoAdsAvailability = new ConcurrentHashMap<>();
        mAdUnitIdToRewardedVideoListener = new ConcurrentHashMap<>();
        mAdUnitIdToInterstitialListener = new ConcurrentHashMap<>();
    }

    private void initSDK() {
        // compareAndSet makes the check and the flag set atomic, so concurrent init calls cannot
        // schedule initialization twice.
        if (mDidInitSdk.compareAndSet(false, true)) {

            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Completion is only logged; loads issued right after initSDK do not wait for
                    // it.
                    MobileAds.initialize(Utils.getContext(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            LogHelper.d(TAG, "onInitializationComplete : " + initializationStatus.toString());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void initRewardedVideo(final String appKey, final JSONObject config, final RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString(PLACEMENT_ID);
                // An empty unit id fails init with PARAMS_ERROR and registers nothing, so later
                // calls for that config find no listener.
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoInitFailed(CarpError.PARAMS_ERROR);
                } else {
                    initSDK();
                    // The listener must be stored before loading, because the load callback looks
                    // it up by unit id to report availability.
                    mAdUnitIdToRewardedVideoListener.put(adUnitId, listener);
                    loadRewardedVideoAdFromAdmob(adUnitId);
                }
            }
        });
    }

    /**
     * 激励视频自动加载，主动调用刷新
     */
    @Override
    public void fetchRewardedVideoForAutomaticLoad(final JSONObject config, final RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString(PLACEMENT_ID);
                // The listener argument is not used here; load results go to the listener stored
                // by initRewardedVideo for this unit.
                loadRewardedVideoAdFromAdmob(adUnitId);
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        String adUnitId = config.optString(PLACEMENT_ID);
        // containsKey guards the unboxing of get, so a unit that was never loaded reads as
        // unavailable rather than failing.
        return mRewardedVideoAdsAvailability.containsKey(adUnitId) && mRewardedVideoAdsAvailability.get(adUnitId);
    }

    @Override
    public void showRewardedVideo(final JSONObject config, final RewardedVideoSmashListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString(PLACEMENT_ID);
                final RewardedAd rewardedVideoAd = mAdIdToRewardedVideoAd.get(adUnitId);
                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    // Marking the unit unavailable and dropping its ad before showing means a
                    // second show call lands in the failure branch, and the next load creates a
                    // new ad.
                    mRewardedVideoAdsAvailability.put(adUnitId, false);
                    mAdIdToRewardedVideoAd.remove(adUnitId);
                    ToolStatsHelper.reportAdmobVideoShow(Utils.getContext(), mSubKey, getRewardVideoSid());
                    // The callback is bound to the unit id so its events reach that unit's
                    // listener; the ad is shown on the current foreground activity.
                    rewardedVideoAd.show(ActivityLifecycleMonitor.getInstance().getForegroundActivity(), createRewardedAdCallback(config.optString(PLACEMENT_ID)));
                } else {
                    listener.onRewardedVideoAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
                    // Reporting availability false alongside the failure tells mediation not to
                    // keep offering this unit.
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            }
        });
    }

    private void loadRewardedVideoAdFromAdmob(String adUnitId) {
        LogHelper.i(TAG, "loadRewardedVideoAdFromAdmob");
        // Reuses the cached ad for the unit if one survived; otherwise creates one and caches it
        // so showRewardedVideo can find it.
        RewardedAd rewardedVideoAd = mAdIdToRewardedVideoAd.get(adUnitId);
        if (rewardedVideoAd == null) {
            // create a new ad
            rewardedVideoAd = new RewardedAd(Utils.getContext(), adUnitId);
            mAdIdToRewardedVideoAd.put(adUnitId, rewardedVideoAd);
        }
        // Availability stays false until onRewardedAdLoaded, so the unit is never reported ready
        // while a request is in flight.
        mRewardedVideoAdsAvailability.put(adUnitId, false);
        AdRequest adRequest = createAdRequest();
        rewardedVideoAd.loadAd(adRequest, createRewardedAdLoadCallback(adUnitId));
    }


    private RewardedAdCallback createRewardedAdCallback(final String adUnitId) {
        return new RewardedAdCallback() {

            // A new callback is created per show, so this flag tracks one playback: reset on open,
            // set when the reward fires, and sent with the close stat.
            private boolean mIsRewarded;

            @Override
            public void onRewardedAdOpened() {
                mIsRewarded = false;
                ToolStatsHelper.reportAdmobVideoStartPlay(Utils.getContext(), mSubKey, getRewardVideoSid());
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAdStarted();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                // The end stat carries whether the reward fired before close; a user closing early
                // yields false.
                ToolStatsHelper.reportAdmobVideoEnd(Utils.getContext(), mSubKey, getRewardVideoSid(), mIsRewarded);
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                mIsRewarded = true;
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAdRewarded();
                }
            }

            @Override
            public void onRewardedAdFailedToShow(final int error) {
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    // The SDK error code is wrapped with its text from getErrorString, then
                    // availability is reported false, in that order.
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAdShowFailed(new CarpError(error, getErrorString(error)));
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAvailabilityChanged(false);
                }
            }
        };
    }

    private RewardedAdLoadCallback createRewardedAdLoadCallback(final String adUnitId) {
        return new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The load stat is sent with 200 on success and with the SDK error code on
                // failure, each with a zero duration.
                StatsReportHelper.reportAdmobVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, 200, 0L);
                LogHelper.d(TAG, "onRewardedAdLoaded : " + adUnitId);
                mRewardedVideoAdsAvailability.put(adUnitId, true);
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAvailabilityChanged(true);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(final int errorCode) {
                LogHelper.d(TAG, "onRewardedAdFailedToLoad : " + errorCode);

                StatsReportHelper.reportAdmobVideoEnd(Utils.getContext(), getRewardVideoSid(), mSubKey, errorCode, 0L);
                // Only this unit's ad is dropped, so its next load starts from a new RewardedAd.
                mAdIdToRewardedVideoAd.remove(adUnitId);
                mRewardedVideoAdsAvailability.put(adUnitId, false);
                if (mAdUnitIdToRewardedVideoListener.containsKey(adUnitId)) {
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoAvailabilityChanged(false);
                    mAdUnitIdToRewardedVideoListener.get(adUnitId).onRewardedVideoLoadFailed(new CarpError(errorCode, getErrorString(errorCode)));
                }
            }
        };
    }

    @Override
    public void initInterstitial(final String appKey, final JSONObject config, final InterstitialSmashListener listener) {
        LogHelper.i(TAG, "initInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString(PLACEMENT_ID);
                // An empty unit id ends init silently: the listener gets neither success nor
                // failure.
                if (TextUtils.isEmpty(adUnitId)) {
                    LogHelper.e(TAG, "adUnitId为空");
                    return;
                }
                initSDK();
                Context context = Utils.getContext();
                if (context == null) {
                    LogHelper.e(TAG, "context为空");
                }
                // Each init builds a new InterstitialAd and replaces any earlier one for the unit,
                // along with its listener.
                InterstitialAd interstitialAd = new InterstitialAd(Utils.getContext());
                interstitialAd.setAdUnitId(adUnitId);
                mAdIdToInterstitialAd.put(adUnitId, interstitialAd);
                // The AdListener resolves the mediation listener when a callback fires, so
                // registering it on the next line is enough, since no load has started yet.
                interstitialAd.setAdListener(createInterstitialAdListener(config, adUnitId));
                mAdUnitIdToInterstitialListener.put(adUnitId, listener);
                // Success is reported right away; no ad is requested until loadInterstitial is
                // called.
                listener.onInterstitialInitSuccess();
            }
        });
    }

    @Override
    public void loadInterstitial(final JSONObject config, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "loadInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = config.optString(PLACEMENT_ID);
                // Availability is cleared first so the unit reads not ready until the branches
                // below, or the AdListener, set it again.
                mInterstitialAdsAvailability.put(adUnitId, false);
                InterstitialAd interstitialAd = getInterstitialAd(config);
                // Null means the unit was never initialized or has an empty id; the load fails
                // with UNKNOWN_ZC_ERROR.
                if (interstitialAd == null) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(CarpError.UNKNOWN_ZC_ERROR);
                    }
                    return;
                }

                // An ad still loaded from before is reported ready at once, and marked available
                // only when a listener is registered.
                if (interstitialAd.isLoaded()) {
                    if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                        mInterstitialAdsAvailability.put(adUnitId, true);
                        mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdReady();
                    }
                } else if (interstitialAd.isLoading()) {
                    // A request already in flight will report through onAdLoaded or
                    // onAdFailedToLoad, so no second request is sent.
                    return;
                } else {
                    interstitialAd.loadAd(createAdRequest());
                }
            }
        });
    }

    @Override
    public void showInterstitial(final JSONObject config, final InterstitialSmashListener listener) {
        LogHelper.d(TAG, "showInterstitial");
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAd interstitialAd = getInterstitialAd(config);
                String adUnitId = config.optString(PLACEMENT_ID);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    ToolStatsHelper.reportAdmobInterstitialShow(Utils.getContext(), mSubKey, getInterstitialSid());
                    interstitialAd.show();
                    // After showing, the unit stays unavailable until loadInterstitial fetches
                    // another ad and onAdLoaded fires.
                    mInterstitialAdsAvailability.put(adUnitId, false);
                } else {
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(CarpError.UNKNOWN_ZC_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public final boolean isInterstitialReady(JSONObject config) {
        String adUnitId = config.optString(PLACEMENT_ID);
        // The null check avoids unboxing a missing entry; a unit never loaded reports not ready.
        if (mInterstitialAdsAvailability.get(adUnitId) != null) {
            return mInterstitialAdsAvailability.get(adUnitId);
        } else {
            return false;
        }
    }

    private AdListener createInterstitialAdListener(final JSONObject config, final String adUnitId) {
        return new AdListener() {

            @Override
            public void onAdClosed() {
                ToolStatsHelper.reportAdmobInterstitialClose(Utils.getContext(), mSubKey, getInterstitialSid());
                if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                    // Closing only notifies; loading the next interstitial is left to a later
                    // loadInterstitial call.
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                StatsReportHelper.reportAdmobInterstitialEnd(Utils.getContext(), getInterstitialSid(), mSubKey, errorCode, 0L);
                // A failed load leaves the ad object in place, so the next loadInterstitial sends
                // a new request on it.
                mInterstitialAdsAvailability.put(adUnitId, false);
                if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdLoadFailed(new CarpError(errorCode, getErrorString(errorCode)));
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is counted as a click, in both stats and the listener.
                ToolStatsHelper.reportAdmobInterstitialClick(Utils.getContext(), mSubKey, getInterstitialSid());
                if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdOpened() {
                ToolStatsHelper.reportInterstitialShowEnd(Utils.getContext(), mSubKey, getInterstitialSid(), "664");
                if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdOpened();
                    // The listener hears opened and then show-succeeded, both from this single SDK
                    // event.
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdShowSucceeded();
                }
            }

            @Override
            public void onAdLoaded() {
                StatsReportHelper.reportAdmobInterstitialEnd(Utils.getContext(), getInterstitialSid(), mSubKey, 200, 0L);
                // Availability is set even when no listener is registered, so isInterstitialReady
                // still reflects the load.
                mInterstitialAdsAvailability.put(adUnitId, true);
                if (mAdUnitIdToInterstitialListener.containsKey(adUnitId)) {
                    mAdUnitIdToInterstitialListener.get(adUnitId).onInterstitialAdReady();
                }
            }


        };
    }


    // create a plain ad request
    private AdRequest createAdRequest() {
        // Both formats use this request with no targeting or extras added.
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    private String getErrorString(int errorCode) {
        // Only the four SDK error constants get specific text; any other code, such as one from a
        // newer SDK, maps to "Unknown error". For example ERROR_CODE_NO_FILL yields the
        // no-inventory message, and the CarpError carries both code and text.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "The ad request was invalid";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "The ad request was unsuccessful due to network connectivity";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "The ad request was successful, but no ad was returned due to lack of ad inventory";
            default:
                return "Unknown error";
        }
    }

    private InterstitialAd getInterstitialAd(JSONObject config) {
        String adUnitId = config.optString(PLACEMENT_ID);
        // Returns null for an empty id or a unit not passed through initInterstitial; callers
        // treat null as a failure.
        if (!TextUtils.isEmpty(adUnitId) && mAdIdToInterstitialAd.containsKey(adUnitId)) {
            return this.mAdIdToInterstitialAd.get(adUnitId);
        } else {
            return null;
        }
    }
}
