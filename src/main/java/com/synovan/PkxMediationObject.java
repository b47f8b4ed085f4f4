/*
 * Keeps one interstitial waterfall and one rewarded-video waterfall per sid, each built once by
 * init from the stored mediation config and the adapters that AdapterRepository returns for the
 * channel entries. Each waterfall moves its smashes through the MEDIATION_STATE values while
 * holding its own monitor. Adapter callbacks move a smash on and call fill again, so a failed or
 * timed-out channel frees a place that the next channel in config order takes. Interstitials start
 * loading only after loadInterstitial, while rewarded video starts loading at init and reloads on
 * the main-thread handler after each show. init must run first for a sid; otherwise load only
 * logs, and show also reports an error.
 */
package com.synovan;

import android.os.Handler;
import android.os.Looper;

import com.galvotor.CarpError;
import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.Utils;
import com.synovan.AbstractSmash.MEDIATION_STATE;
import com.synovan.interfaces.InterstitialSmashListener;
import com.synovan.interfaces.RewardedVideoSmashListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Waterfall engine behind PkxMediation. A sid gets the channels of its config entry in config
 * order; up to "count" of them load at once, a failed one hands its place to the next one, and a
 * show takes the first ready one. Events reach the app through the sid's ListenersWrapper.
 */
public class PkxMediationObject {

    private static final String TAG = "PkxMediationObject";

    /**
     * Created lazily by the synchronized getInstance, which is the only path that reads or writes
     * it.
     */
    private static PkxMediationObject sInstance;

    /**
     * Main-looper handler that runs load timeouts and rewarded-video reloads; each of those takes
     * the waterfall's monitor before it touches any state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One wrapper per sid, shared by both ad units of that sid and created on demand by
     * getListenersWrapper.
     */
    private final ConcurrentHashMap<Integer, ListenersWrapper> mListenersWrappers = new ConcurrentHashMap<>();
    // ListenersWrapper forwards video events without a null check, so they go out only for sids
    // that have a video listener.
    private final ConcurrentHashMap<Integer, Boolean> mHasVideoListener = new ConcurrentHashMap<>();
    /**
     * An entry exists once init has run for the sid, even when it has no usable channel.
     */
    private final ConcurrentHashMap<Integer, IsWaterfall> mIsWaterfalls = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, RvWaterfall> mRvWaterfalls = new ConcurrentHashMap<>();

    private PkxMediationObject() {
    }

    public static synchronized PkxMediationObject getInstance() {
        if (sInstance == null) {
            sInstance = new PkxMediationObject();
        }
        return sInstance;
    }

    /**
     * Builds the sid's waterfall once from the strategy's mediation config (the defaults when there
     * is none); a later init for the same sid and unit does nothing.
     */
    public void init(int sid, PkxMediation.AD_UNIT adUnit) {
        LogHelper.d(TAG, "init sid : " + sid + ", adUnit : " + adUnit);
        // Each unit keeps its own map and its own config lookup, so a sid can hold one waterfall
        // of each kind.
        if (adUnit == PkxMediation.AD_UNIT.INTERSTITIAL) {
            if (mIsWaterfalls.containsKey(sid)) {
                return;
            }
            // The config is read from stored prefs on every init, so a strategy stored later
            // applies only to sids inited after it.
            MediationConfigWrapper config = loadConfig();
            ArrayList<JSONObject> channels = config.getIsConfigBySid(sid);
            // When the sid has no config entry, channels is null and the count is 0: the waterfall
            // gets no smashes, Math.max raises the count to 1, and later load or show calls find
            // nothing.
            IsWaterfall waterfall = new IsWaterfall(sid, channels,
                    channels == null ? 0 : config.getIsLoadCountBySid(sid));
            // Stored even when it is empty, so a second init for this sid returns at the
            // containsKey check.
            mIsWaterfalls.put(sid, waterfall);
            waterfall.init();
        } else if (adUnit == PkxMediation.AD_UNIT.REWARDED_VIDEO) {
            if (mRvWaterfalls.containsKey(sid)) {
                return;
            }
            MediationConfigWrapper config = loadConfig();
            ArrayList<JSONObject> channels = config.getRvConfigBySid(sid);
            // The interval, in seconds, delays each reload after a show; with no config both
            // values are 0, which becomes a count of 1 and a reload on the next main-loop turn.
            RvWaterfall waterfall = new RvWaterfall(sid, channels,
                    channels == null ? 0 : config.getRvLoadCountBySid(sid),
                    channels == null ? 0 : config.getRvLoadIntervalBySid(sid));
            mRvWaterfalls.put(sid, waterfall);
            // init fills straight away, so rewarded-video channels start loading here without any
            // load call.
            waterfall.init();
        } else {
            // Any other unit gets no waterfall and no listener event, only this log line.
            LogHelper.e(TAG, "no channel serves " + adUnit);
        }
    }

    public void showRewardedVideo(int sid) {
        RvWaterfall waterfall = mRvWaterfalls.get(sid);
        if (waterfall == null) {
            LogHelper.e(TAG, "rewarded video sid " + sid + " not initialised");
            // Goes through getVideoListeners, so a sid with no video listener gets only the log
            // line.
            ListenersWrapper listeners = getVideoListeners(sid);
            if (listeners != null) {
                listeners.onError(CarpError.NO_CHANNEL_ZC_ERROR);
            }
            return;
        }
        waterfall.show();
    }

    public boolean isRewardedVideoAvailable(int sid) {
        RvWaterfall waterfall = mRvWaterfalls.get(sid);
        // Both this waterfall's state and the adapter's own check must agree; see firstAvailable.
        return waterfall != null && waterfall.isAvailable();
    }

    public void setRewardedVideoListener(int sid, VideoListener listener) {
        getListenersWrapper(sid).setRewardedVideoListener(listener);
        // The flag tracks the listener, so clearing the listener also stops video events that go
        // through getVideoListeners.
        if (listener != null) {
            mHasVideoListener.put(sid, true);
        } else {
            mHasVideoListener.remove(sid);
        }
    }

    public void loadInterstitial(int sid) {
        IsWaterfall waterfall = mIsWaterfalls.get(sid);
        if (waterfall == null) {
            LogHelper.e(TAG, "interstitial sid " + sid + " not initialised");
            // Only a log line; no listener hears about a load on an uninitialised sid.
            return;
        }
        waterfall.load();
    }

    public void showInterstitial(int sid) {
        IsWaterfall waterfall = mIsWaterfalls.get(sid);
        if (waterfall == null) {
            LogHelper.e(TAG, "interstitial sid " + sid + " not initialised");
            // getListenersWrapper creates a wrapper if the sid has none, so this event goes out
            // even when no interstitial listener was set, unlike the video path.
            getListenersWrapper(sid).onShowFail(CarpError.NO_CHANNEL_ERROR_CODE);
            return;
        }
        waterfall.show();
    }

    public boolean isInterstitialReady(int sid) {
        IsWaterfall waterfall = mIsWaterfalls.get(sid);
        return waterfall != null && waterfall.isReady();
    }

    public void setInterstitialListener(int sid, InterstitialListener listener) {
        getListenersWrapper(sid).setInterstitialListener(listener);
    }

    private MediationConfigWrapper loadConfig() {
        // Uses the context stored through Utils.setContext; the result is parsed again on each
        // call.
        return new MediationConfigWrapper(SharedPrefsUtils.getInstance(Utils.getContext()).getMediationConfig());
    }

    private ListenersWrapper getListenersWrapper(int sid) {
        // Makes the get and put one step, so one sid can never end up with two wrappers that hold
        // different listeners.
        synchronized (mListenersWrappers) {
            ListenersWrapper wrapper = mListenersWrappers.get(sid);
            if (wrapper == null) {
                wrapper = new ListenersWrapper(sid);
                mListenersWrappers.put(sid, wrapper);
            }
            return wrapper;
        }
    }

    private ListenersWrapper getVideoListeners(int sid) {
        // Returns null for sids with no video listener, and every video event checks for null
        // before forwarding.
        return mHasVideoListener.containsKey(sid) ? getListenersWrapper(sid) : null;
    }

    /**
     * Adds one entry per channel, null where the repository has no adapter, so index i of the
     * result matches index i of channels; both constructors rely on this to pair them.
     */
    private static List<AbstractAdapter> adaptersOf(List<JSONObject> channels) {
        List<AbstractAdapter> adapters = new ArrayList<>();
        if (channels != null) {
            for (JSONObject channel : channels) {
                adapters.add(AdapterRepository.getInstance().getAdapter(channel));
            }
        }
        return adapters;
    }

    /** Smashes loading or holding an ad: the count a waterfall keeps at its config's count. */
    private static int countLoading(List<? extends AbstractSmash> smashes) {
        // For example, the states LOAD_PENDING, AVAILABLE, SHOWING and NOT_AVAILABLE give 2,
        // because a showing channel no longer holds a place.
        int count = 0;
        for (AbstractSmash smash : smashes) {
            MEDIATION_STATE state = smash.getMediationState();
            if (state == MEDIATION_STATE.LOAD_PENDING || state == MEDIATION_STATE.AVAILABLE) {
                count++;
            }
        }
        return count;
    }

    // ############## Interstitial ############## //

    private class IsWaterfall {
        private final int mSid;
        /**
         * The maximum number of channels loading or ready at once; it is at least 1 even when the
         * config gives 0 or less.
         */
        private final int mCount;
        private final List<IsSmash> mSmashes = new ArrayList<>();
        /**
         * Stays false until the first load call; before that, init callbacks update states but
         * fill returns without loading anything.
         */
        private boolean mLoadRequested;

        IsWaterfall(int sid, List<JSONObject> channels, int count) {
            mSid = sid;
            mCount = Math.max(1, count);
            List<AbstractAdapter> adapters = adaptersOf(channels);
            for (int i = 0; i < adapters.size(); i++) {
                // A channel with no adapter is dropped here for good; the remaining smashes keep
                // config order.
                if (adapters.get(i) == null) {
                    LogHelper.e(TAG, "no adapter for " + channels.get(i).optString("name"));
                    continue;
                }
                adapters.get(i).setInterstitialSid(sid);
                mSmashes.add(new IsSmash(adapters.get(i), channels.get(i), sid));
            }
        }

        synchronized void init() {
            if (mSmashes.isEmpty()) {
                LogHelper.e(TAG, "no interstitial channel for sid " + mSid);
            }
            for (IsSmash smash : mSmashes) {
                // Set before the adapter call, because onInterstitialInitSuccess only advances
                // NOT_INITIATED or INIT_PENDING smashes, and an adapter may answer inside
                // initInterstitial while this thread holds the lock.
                smash.setMediationState(MEDIATION_STATE.INIT_PENDING);
                smash.getAdapter().addInterstitialListener(smash);
                smash.getAdapter().initInterstitial(smash.getChannelConfig().optString("appKey"),
                        smash.getChannelConfig(), smash);
            }
        }

        /**
         * Starts a load round: channels that failed in the last round get another try.
         */
        synchronized void load() {
            // Never reset, so after the first load every later init result, failure or timeout
            // refills without another load call.
            mLoadRequested = true;
            for (IsSmash smash : mSmashes) {
                // Only NOT_AVAILABLE channels get a new try; INIT_FAILED ones are never retried,
                // and loading or ready ones keep their place.
                if (smash.getMediationState() == MEDIATION_STATE.NOT_AVAILABLE) {
                    smash.setMediationState(MEDIATION_STATE.INITIATED);
                }
            }
            fill();
        }

        /**
         * Keeps up to mCount channels loading or ready, the first initiated ones in config order.
         * Counted again on each pass, since an adapter may answer inside the load call.
         */
        synchronized void fill() {
            if (!mLoadRequested) {
                return;
            }
            // Example with mCount 2 and states AVAILABLE, NOT_AVAILABLE, INITIATED, INITIATED: the
            // count is 1, so the third smash loads; the count then reaches 2, and the fourth smash
            // waits for a place.
            while (countLoading(mSmashes) < mCount) {
                IsSmash next = null;
                for (IsSmash smash : mSmashes) {
                    if (smash.getMediationState() == MEDIATION_STATE.INITIATED) {
                        next = smash;
                        break;
                    }
                }
                // With no INITIATED smash left the loop stops even below mCount; without this
                // break it would spin.
                if (next == null) {
                    break;
                }
                // load sets LOAD_PENDING first, so each pass removes one INITIATED smash from the
                // choice and the loop ends after at most one pass per smash.
                next.load();
            }
        }

        private IsSmash firstReady() {
            for (IsSmash smash : mSmashes) {
                if (smash.getMediationState() == MEDIATION_STATE.AVAILABLE
                        && smash.getAdapter().isInterstitialReady(smash.getChannelConfig())) {
                    return smash;
                }
            }
            return null;
        }

        synchronized boolean isReady() {
            return firstReady() != null;
        }

        synchronized void show() {
            IsSmash smash = firstReady();
            if (smash == null) {
                LogHelper.d(TAG, "no interstitial ready for sid " + mSid);
                // Reported the same way whether the sid has no channels or has channels with
                // nothing ready.
                getListenersWrapper(mSid).onShowFail(CarpError.NO_FILL_ERROR_CODE);
                return;
            }
            // SHOWING drops the smash from the loading count, and a late ready callback cannot
            // turn it back into AVAILABLE; no fill runs here.
            smash.setMediationState(MEDIATION_STATE.SHOWING);
            smash.getAdapter().showInterstitial(smash.getChannelConfig(), smash);
        }

        private class IsSmash extends AbstractSmash implements InterstitialSmashListener {
            /**
             * Raised on each load, so a timeout runnable acts only when no newer load has started
             * since it was posted.
             */
            private int mLoadSeq;

            IsSmash(AbstractAdapter adapter, JSONObject channelConfig, int sid) {
                super(adapter, channelConfig, sid);
            }

            @Override
            protected String getAdUnit() {
                return PkxMediation.AD_UNIT.INTERSTITIAL.toString();
            }

            /**
             * A channel with a "timeout" (seconds) that has not answered by then gives its place
             * to the next one.
             */
            void load() {
                setMediationState(MEDIATION_STATE.LOAD_PENDING);
                final int seq = ++mLoadSeq;
                // A missing or 0 timeout posts no timer, and the channel waits for the adapter's
                // answer; "timeout": 5 checks after 5000 ms.
                int timeout = mChannelConfig.optInt("timeout");
                if (timeout > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (IsWaterfall.this) {
                                // Both checks are needed: without the first, an old timer would
                                // fail a newer load; without the second, a channel that answered
                                // in time would be failed anyway.
                                if (seq == mLoadSeq && getMediationState() == MEDIATION_STATE.LOAD_PENDING) {
                                    LogHelper.d(TAG, getName() + " load timeout");
                                    setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                                    // The freed place goes to the next INITIATED channel; a late
                                    // ready from this adapter still marks it AVAILABLE, because
                                    // onInterstitialAdReady skips only SHOWING.
                                    fill();
                                }
                            }
                        }
                    }, timeout * 1000L);
                }
                // Called last, after the state and the timer are set, since the adapter may call
                // back inside this call.
                mAdapter.loadInterstitial(mChannelConfig, this);
            }

            @Override
            public void onInterstitialInitSuccess() {
                // Locks the whole waterfall rather than the smash, because fill reads every
                // smash's state.
                synchronized (IsWaterfall.this) {
                    MEDIATION_STATE state = getMediationState();
                    // A repeated or late init success, for example one arriving after a load has
                    // started, changes nothing.
                    if (state == MEDIATION_STATE.NOT_INITIATED || state == MEDIATION_STATE.INIT_PENDING) {
                        setMediationState(MEDIATION_STATE.INITIATED);
                        fill();
                    }
                }
            }

            @Override
            public void onInterstitialInitFailed(CarpError error) {
                synchronized (IsWaterfall.this) {
                    LogHelper.d(TAG, getName() + " init failed : " + error.getErrorMessage());
                    // load never resets INIT_FAILED, so this channel stays out for the life of the
                    // waterfall.
                    setMediationState(MEDIATION_STATE.INIT_FAILED);
                    fill();
                }
            }

            @Override
            public void onInterstitialAdReady() {
                synchronized (IsWaterfall.this) {
                    // Without this check, a ready signal during a show would mark the showing
                    // channel AVAILABLE, and firstReady could pick it again.
                    if (getMediationState() != MEDIATION_STATE.SHOWING) {
                        setMediationState(MEDIATION_STATE.AVAILABLE);
                    }
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(CarpError error) {
                synchronized (IsWaterfall.this) {
                    LogHelper.d(TAG, getName() + " load failed : " + error.getErrorMessage());
                    MEDIATION_STATE state = getMediationState();
                    // Only a loading or ready channel drops out; a failure that reaches a smash in
                    // any other state leaves the count as it is.
                    if (state == MEDIATION_STATE.LOAD_PENDING || state == MEDIATION_STATE.AVAILABLE) {
                        setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                        fill();
                    }
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                LogHelper.d(TAG, getName() + " opened");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                // The state stays SHOWING until the ad is closed or the show fails.
                getListenersWrapper(mSid).onPresent();
            }

            @Override
            public void onInterstitialAdShowFailed(CarpError error) {
                synchronized (IsWaterfall.this) {
                    // Back to INITIATED so the channel can load again, but no fill runs here; it
                    // reloads on the next fill, which comes from another callback or from
                    // loadInterstitial.
                    setMediationState(MEDIATION_STATE.INITIATED);
                }
                getListenersWrapper(mSid).onShowFail(error.getErrorCode());
            }

            @Override
            public void onInterstitialAdClicked() {
                getListenersWrapper(mSid).onClicked();
            }

            @Override
            public void onInterstitialAdClosed() {
                synchronized (IsWaterfall.this) {
                    setMediationState(MEDIATION_STATE.INITIATED);
                }
                // The app listener is called after the lock is released.
                getListenersWrapper(mSid).onDismissed();
            }
        }
    }

    // ############## Rewarded video ############## //

    private class RvWaterfall {
        private final int mSid;
        private final int mCount;
        /**
         * The delay before a reload after a show ends or fails; a negative config value becomes 0.
         */
        private final int mIntervalSeconds;
        private final List<RvSmash> mSmashes = new ArrayList<>();
        /**
         * A single instance, so scheduleReload can cancel a pending reload with removeCallbacks
         * before posting a new one.
         */
        private final Runnable mReload = new Runnable() {
            @Override
            public void run() {
                reload();
            }
        };

        RvWaterfall(int sid, List<JSONObject> channels, int count, int intervalSeconds) {
            mSid = sid;
            mCount = Math.max(1, count);
            mIntervalSeconds = Math.max(0, intervalSeconds);
            List<AbstractAdapter> adapters = adaptersOf(channels);
            for (int i = 0; i < adapters.size(); i++) {
                if (adapters.get(i) == null) {
                    LogHelper.e(TAG, "no adapter for " + channels.get(i).optString("name"));
                    continue;
                }
                // As with interstitials, channels that have no adapter are skipped, and the rest
                // keep config order.
                adapters.get(i).setRewardVideoSid(sid);
                mSmashes.add(new RvSmash(adapters.get(i), channels.get(i), sid));
            }
        }

        synchronized void init() {
            if (mSmashes.isEmpty()) {
                LogHelper.e(TAG, "no rewarded video channel for sid " + mSid);
            }
            // Unlike interstitials, no load request is needed: init fills at once, and each
            // channel's first load inits its adapter.
            fill();
        }

        /**
         * Keeps up to mCount channels loading or available, first in config order: a channel not
         * started yet is inited (the adapters load on init), one that loaded before is fetched.
         */
        synchronized void fill() {
            // Example with mCount 1 and every channel NOT_INITIATED: the first channel is inited;
            // if it fails it becomes NOT_AVAILABLE, and the fill inside that callback picks the
            // second.
            while (countLoading(mSmashes) < mCount) {
                RvSmash next = null;
                for (RvSmash smash : mSmashes) {
                    MEDIATION_STATE state = smash.getMediationState();
                    // A channel that has never started and one ready to fetch again are chosen
                    // alike; INIT_FAILED and NOT_AVAILABLE channels wait.
                    if (state == MEDIATION_STATE.NOT_INITIATED || state == MEDIATION_STATE.INITIATED) {
                        next = smash;
                        break;
                    }
                }
                if (next == null) {
                    break;
                }
                next.load();
            }
        }

        /**
         * Runs the config's interval after a show: the shown channel and the ones that failed
         * load again.
         */
        synchronized void reload() {
            for (RvSmash smash : mSmashes) {
                // INIT_FAILED is not reset here, so a channel whose init failed never loads again.
                if (smash.getMediationState() == MEDIATION_STATE.NOT_AVAILABLE) {
                    smash.setMediationState(MEDIATION_STATE.INITIATED);
                }
            }
            fill();
        }

        void scheduleReload() {
            // Any pending reload is replaced, so several closes within the interval produce one
            // reload, timed from the last one.
            mHandler.removeCallbacks(mReload);
            // An interval of 30 gives 30000 ms; 0 runs the reload on the next main-loop turn.
            mHandler.postDelayed(mReload, mIntervalSeconds * 1000L);
        }

        private RvSmash firstAvailable() {
            for (RvSmash smash : mSmashes) {
                if (smash.getMediationState() == MEDIATION_STATE.AVAILABLE
                        && smash.getAdapter().isRewardedVideoAvailable(smash.getChannelConfig())) {
                    return smash;
                }
            }
            return null;
        }

        synchronized boolean isAvailable() {
            return firstAvailable() != null;
        }

        synchronized void show() {
            RvSmash smash = firstAvailable();
            if (smash == null) {
                LogHelper.d(TAG, "no rewarded video available for sid " + mSid);
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    listeners.onError(CarpError.NO_FILL);
                }
                // A show with nothing to play still schedules a reload, so failed channels get
                // another try.
                scheduleReload();
                return;
            }
            // SHOWING removes this smash from the count and blocks availability callbacks from
            // marking it AVAILABLE during the show.
            smash.setMediationState(MEDIATION_STATE.SHOWING);
            smash.getAdapter().showRewardedVideo(smash.getChannelConfig(), smash);
        }

        private class RvSmash extends AbstractSmash implements RewardedVideoSmashListener {

            RvSmash(AbstractAdapter adapter, JSONObject channelConfig, int sid) {
                super(adapter, channelConfig, sid);
            }

            @Override
            protected String getAdUnit() {
                return PkxMediation.AD_UNIT.REWARDED_VIDEO.toString();
            }

            void load() {
                // Read before the state changes, because LOAD_PENDING would hide whether the
                // channel had ever started.
                boolean first = getMediationState() == MEDIATION_STATE.NOT_INITIATED;
                setMediationState(MEDIATION_STATE.LOAD_PENDING);
                if (first) {
                    // The first load registers the smash and inits the adapter, which loads on its
                    // own; later loads use fetchRewardedVideoForAutomaticLoad.
                    mAdapter.addRewardedVideoListener(this);
                    mAdapter.initRewardedVideo(mChannelConfig.optString("appKey"), mChannelConfig, this);
                } else {
                    mAdapter.fetchRewardedVideoForAutomaticLoad(mChannelConfig, this);
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                boolean becamePlayable = false;
                synchronized (RvWaterfall.this) {
                    MEDIATION_STATE state = getMediationState();
                    if (available) {
                        // Repeated availability, and availability that arrives during a show, are
                        // ignored.
                        if (state != MEDIATION_STATE.SHOWING && state != MEDIATION_STATE.AVAILABLE) {
                            // Worked out before this smash becomes AVAILABLE: it is true only when
                            // no channel was playable just before, so with one channel already
                            // available, a second becoming available gives false.
                            becamePlayable = firstAvailable() == null;
                            setMediationState(MEDIATION_STATE.AVAILABLE);
                        }
                    } else if (state == MEDIATION_STATE.LOAD_PENDING || state == MEDIATION_STATE.AVAILABLE) {
                        // A loading or ready channel that loses its ad drops out, and fill passes
                        // its place on.
                        setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                        fill();
                    }
                }
                // The app hears onPlayable after the lock is released.
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (becamePlayable && listeners != null) {
                    listeners.onPlayable();
                }
            }

            @Override
            public void onRewardedVideoLoadSuccess() {
                // Only logs; the state moves on through onRewardedVideoAvailabilityChanged.
                LogHelper.d(TAG, getName() + " rewarded video loaded");
            }

            @Override
            public void onRewardedVideoLoadFailed(CarpError error) {
                synchronized (RvWaterfall.this) {
                    LogHelper.d(TAG, getName() + " load failed : " + error.getErrorMessage());
                    MEDIATION_STATE state = getMediationState();
                    // A failure that reaches a smash in any other state, such as SHOWING, leaves
                    // the count unchanged.
                    if (state == MEDIATION_STATE.LOAD_PENDING || state == MEDIATION_STATE.AVAILABLE) {
                        setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                        fill();
                    }
                }
            }

            @Override
            public void onRewardedVideoInitFailed(CarpError error) {
                synchronized (RvWaterfall.this) {
                    LogHelper.d(TAG, getName() + " init failed : " + error.getErrorMessage());
                    // reload never resets INIT_FAILED, so this channel stays out from now on.
                    setMediationState(MEDIATION_STATE.INIT_FAILED);
                    fill();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(CarpError error) {
                synchronized (RvWaterfall.this) {
                    // Loads again when the interval's reload runs.
                    setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                    scheduleReload();
                }
                // The adapter's error is passed to the app unchanged, after the lock is released.
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    listeners.onError(error);
                }
            }

            @Override
            public void onRewardedVideoAdStarted() {
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    listeners.onStart();
                }
            }

            @Override
            public void onRewardedVideoAdRewarded() {
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    // The reward reaches the app as onCompleted.
                    listeners.onCompleted();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                synchronized (RvWaterfall.this) {
                    // Loads again when the interval's reload runs.
                    setMediationState(MEDIATION_STATE.NOT_AVAILABLE);
                    scheduleReload();
                }
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    // The app hears onClose after the reload is scheduled and the lock is
                    // released.
                    listeners.onClose();
                }
            }

            @Override
            public void onRewardedVideoAdClicked() {
                ListenersWrapper listeners = getVideoListeners(mSid);
                if (listeners != null) {
                    // Clicks change no state and reach the app only when a video listener is set.
                    listeners.onClick();
                }
            }
        }
    }
}
