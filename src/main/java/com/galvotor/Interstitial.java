/*
 * Drives one interstitial placement, identified by a pid, through fill() and show(). The
 * constructor picks a mode and keeps it: mediation when the stored mediation config lists the pid,
 * where every load and show goes to PkxMediation; otherwise a PkxNative cache, joined by a
 * PkxVideo when the hybrid settings apply to this user and a positive video sid is configured. In
 * hybrid mode a persisted order index walks mOrder, and each slot's last letter picks video,
 * native or a refusal. Protection windows gate fill and show, a promo interstitial may be shown
 * when nothing else can be, and events reach the caller's InterstitialListener.
 */
package com.galvotor;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.synovan.MediationConfigWrapper;
import com.synovan.PkxMediation;
import com.galvotor.entity.strategy.Native;
import com.galvotor.interstitial.Cache;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ThreadUtils;
import com.pkxapps.carp.video.CarpResult;
import com.pkxapps.carp.video.PkxVideo;
import com.pkxapps.carp.video.PkxVideoListener;
import com.pkxapps.carp.video.PkxVideoManager;
import com.weldedex.promo.sf.interstitial.InterstitialPromoListener;
import com.weldedex.promo.sf.interstitial.PromoInterstitial;
import com.weldedex.promo.sf.stump.Sf;
import com.weldedex.promo.xv.SharedPreUtils;
import com.weldedex.unware.DataPipeMgr;
import com.weldedex.unware.LimitConfigMgr;

import java.util.HashMap;
import java.util.Map;

public class Interstitial {
    private static final String TAG = "Interstitial";

    /**
     * These keys are the only entries in mChannelMap, so isSupported accepts exactly these two
     * slot names.
     */
    public static final String SUPPORT_I_BU = "bui";
    public static final String SUPPORT_I_GDT = "gdti";

    /**
     * Appended to "70" in showDL to build the promo stat code, so NO_SUP_TYPE reports "704".
     */
    private static final int NO_SUP_TYPE = 4;
    private static final int NATIVE_FAILED = 3;
    private static final int VIDEO_NULL = 1;
    private static final int INTERSTITIAL_NULL = 2;

    /**
     * Maps a hybrid slot name to the channel handed to getCacheForSpecifiedChannel; any other slot
     * name looks up null.
     */
    private static final Map<String, String> mChannelMap = new HashMap<>();

    static {
        mChannelMap.put(SUPPORT_I_BU, "bufv");
        mChannelMap.put(SUPPORT_I_GDT, "gdtis");
    }

    public enum CTAArea {
        DEFAULT, SELECTED, STRICT;
    }

    public enum Orientation {
        AUTO, PORTRAIT, LANDSCAPE;
    }

    public enum Type {
        NORMAL, SCREEN
    }

    /**
     * Holds the channel-specific cached ad only during one show, and is reset to null right after
     * it is presented.
     */
    private Native mHybridAd;

    private Context mContext;
    private int mPid;
    /**
     * Set in the constructor and read inside the runnable that show() posts to the UI thread.
     */
    private volatile boolean mIsHybrid;
    /**
     * Stays null in mediation mode, which is why load() and destroy() check it.
     */
    private PkxNative mNative;
    /**
     * Non-null only in hybrid mode with a positive video sid; "v" slots fall back to the native
     * cache without it.
     */
    private PkxVideo mVideo;
    private HandlerThread mVideoThread;
    private boolean mMediationSupport;
    /**
     * Hybrid slot names read by getCurrent(); a name ending in "v" means video, in "i" native, and
     * "n" means show nothing.
     */
    private String[] mOrder;

    private InterstitialListener mInterstitialListener;

    /**
     * Created only if strategy() held at construction; loadDL and showDL also re-check strategy()
     * on each call.
     */
    private PromoInterstitial mPromoInterstitialAd;

    /**
     * Promo events are only logged and never forwarded to mInterstitialListener.
     */
    private InterstitialPromoListener promoListener = new InterstitialPromoListener() {
        @Override
        public void onDisplayed(Sf ad) {
            LogHelper.d(TAG, "promoListener onDisplayed");
        }

        @Override
        public void onDismissed(Sf ad) {
            LogHelper.d(TAG, "promoListener onDismissed");
        }

        @Override
        public void onError(Sf ad, CarpError carpError) {
            LogHelper.d(TAG, "promoListener onError");
        }

        @Override
        public void onLoaded(Sf ad) {
            LogHelper.d(TAG, "promoListener onLoaded");
        }

        @Override
        public void onClicked(Sf ad) {
            LogHelper.d(TAG, "promoListener onClicked");
        }
    };

    private PkxListener mPkxListener = new PkxListener() {
        @Override
        public void onLoaded(PkxNative ad) {
            LogHelper.d(TAG, "i onLoaded");
            // Presents the ad as soon as it loads, with the same call showInterstitial uses on a
            // cached ad, so the load that showInterstitial starts for the idle pid ends in
            // display.
            ad.registerViewForInteraction(null);
        }

        @Override
        public void onError(PkxNative ad, CarpError carpError) {
            LogHelper.d(TAG, "load sf failed, carpError code(" + carpError.getErrorCode() + ")!");
            if (mInterstitialListener != null) {
                mInterstitialListener.onShowFail(1001);
            }
            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "917");
        }

        @Override
        public void onClick(PkxNative ad) {
            LogHelper.d(TAG, "i onClick");
            if (mInterstitialListener != null) {
                mInterstitialListener.onClicked();
            }
        }

        @Override
        public void onDismissed(PkxNative ad) {
            // Records the dismissal time that the interval check in isShowAvailable measures from;
            // the mediation and video close callbacks record it too.
            SharedPrefsUtils.getInstance(mContext).setLastShowTime(
                mPid, System.currentTimeMillis());
            LogHelper.d(TAG, "i onDismissed");
            if (mInterstitialListener != null) {
                mInterstitialListener.onDismissed();
            }
        }

        @Override
        public void onDisplayed(PkxNative ad) {
            LogHelper.d(TAG, "i onDisplayed");
            if (mInterstitialListener != null) {
                mInterstitialListener.onPresent();
            }
        }
    };

    public Interstitial(Context context, int pid) {
        this(context, pid, 1);
    }

    /**
     * cacheSize reaches PkxNative only; in mediation mode it is ignored.
     */
    public Interstitial(Context context, int pid, int cacheSize) {
        // Keeps the application context, which is not tied to an Activity's lifetime.
        mContext = context.getApplicationContext();
        mPid = pid;

        String config = SharedPrefsUtils.getInstance(context).getMediationConfig();
        // Mediation takes the pid only when the stored config lists it as an interstitial sid.
        if (!TextUtils.isEmpty(config) && new MediationConfigWrapper(config).getIsConfigBySid(pid) != null) {
            mMediationSupport = true;
            PkxMediation.init(pid, PkxMediation.AD_UNIT.INTERSTITIAL);
            // Relays mediation events to whatever listener is set when each event fires, reporting
            // the error code on a failed show.
            PkxMediation.setInterstitialListener(pid, new InterstitialListener() {
                @Override
                public void onShowFail(final int errcode) {
                    LogHelper.d(TAG, "onShowFail " + errcode);
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, String.valueOf(errcode));
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onShowFail(errcode);
                    }
                }

                @Override
                public void onDismissed() {
                    SharedPrefsUtils.getInstance(mContext).setLastShowTime(
                        mPid, System.currentTimeMillis());
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onDismissed();
                    }
                }

                @Override
                public void onPresent() {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onPresent();
                    }
                }

                @Override
                public void onClicked() {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onClicked();
                    }
                }
            });
            // Returning here leaves mNative, the promo and the hybrid state unset, so mIsHybrid
            // stays false and every later call takes the mediation branch.
            return;
        }

        mNative = new PkxNative(context, pid, cacheSize);
        mNative.setPkxCarpListener(mPkxListener);

        // The idle pid is prefilled at construction, but only when its protection settings allow a
        // fill now.
        if (mPid == SharedPrefsUtils.getInstance(mContext).getIdlePid() && isIDLEAvailable()) {
            mNative.fill();
        }

        if (strategy()) {
            mPromoInterstitialAd = new PromoInterstitial(context);
            mPromoInterstitialAd.setStrategy("is_no_ad");
        }

        // For hybrid
        final int hybrid_switch = DataPipeMgr.getHybridSwitch(context, pid);
        final int user_type = DataPipeMgr.getHybridUserType(context, pid);
        boolean isOrganic = LimitConfigMgr.isOrganicUser(mContext);
        mOrder = DataPipeMgr.getHybridOrder(context, pid);
        // user_type 1 limits hybrid to organic users and 2 to non-organic users; e.g. switch 1,
        // user_type 2 and an organic user gives "not hybrid". Other nonzero user_type values admit
        // everyone.
        if (hybrid_switch == 0 || user_type == 0 ||
            (user_type == 1 && !isOrganic) ||
            (user_type == 2 && isOrganic) ||
            TextUtils.isEmpty(mOrder[0])) {
            LogHelper.d(TAG,"not hybrid");
            mIsHybrid = false;
            return;
        }

        LogHelper.d(TAG,"hybrid");
        mIsHybrid = true;

        final int v_sid = DataPipeMgr.getVSid(context,pid);
        LogHelper.d(TAG, "hybrid v_sid : " + v_sid);
        // A sid of zero or below means no video object, and "v" slots are then served by the
        // native cache.
        if (v_sid > 0) {
            // The thread is created and started together with mVideo, so destroy() can quit it
            // whenever mVideo is set.
            mVideoThread = new HandlerThread("iv", 10);
            mVideoThread.start();
            mVideo = PkxVideoManager.getVideo(context, v_sid);
            mVideo.setListener(new PkxVideoListener() {
                @Override
                public void onEnd(CarpResult adResult) {
                }

                @Override
                public void onError(CarpError pkxError) {
                    LogHelper.d(TAG, "v onError" + pkxError.getErrorCode());
                }

                @Override
                public void onCompleted() {
                    LogHelper.d(TAG, "v onVideoCompleted");
                }

                @Override
                public void onStart() {
                    // Video playback start counts as the show ending with a presentation, and the
                    // caller gets onPresent.
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "660");
                    LogHelper.d(TAG, "v onAdStart");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onPresent();
                    }
                }

                @Override
                public void onClick() {
                    LogHelper.d(TAG, "v onAdClick");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onClicked();
                    }
                }

                @Override
                public void onPlayable() {
                    LogHelper.d(TAG, "v onAdPlayable");
                }

                @Override
                public void onClose() {
                    // Stored for the interval protection, the same as a native or mediation
                    // dismissal.
                    SharedPrefsUtils.getInstance(mContext).setLastShowTime(
                        mPid, System.currentTimeMillis());
                    LogHelper.d(TAG, "v onAdClose");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onDismissed();
                    }
                }
            });
        }
    }

    /**
     * Every callback checks this field for null at the moment it fires, and destroy() clears it.
     */
    public void setInterstitialListener(InterstitialListener listener) {
        this.mInterstitialListener = listener;
    }

    /**
     * Unlike fill(), loads without the protection and hybrid logic; it is reached only from
     * showInterstitial for the idle pid.
     */
    private void load() {
        if (mNative == null) {
            return;
        }
        mNative.load();
    }

    /**
     * Fills whatever the current mode needs: mediation loads and returns, otherwise the promo and
     * either the video or the native cache is loaded.
     */
    public void fill() {
        ToolStatsHelper.reportInterstitialFillStart(mContext, mPid);
        if (mMediationSupport) {
            PkxMediation.loadInterstitial(mPid);
            return;
        }

        // isIDLEAvailable only ever refuses the idle pid, so other pids always get past this.
        if (!isIDLEAvailable()) {
            return;
        }

        // The promo is loaded before any real ad, so it can be ready as a fallback at show time.
        loadDL();

        if (mIsHybrid) {
            String current = getCurrent();

            // A "v" slot without a video object ends in the final else and fills the native cache
            // instead, which showInterstitial later reads.
            if (current.endsWith("v")
                && mVideo != null) {
                LogHelper.d(TAG, "mIsHybrid is true and current is endWithv: " + current);
                SharedPrefsUtils.getInstance(mContext).resetFillNormal();
                StatsReportHelper.reportHybridLoadVideo(mContext, current);
                ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid, "905");
                mVideo.load();
            } else if (current.endsWith("i")) {
                mNative.fill();
            } else {
                mNative.fill();
            }
        } else {
            mNative.fill();
        }
    }

    /**
     * Checks protection, then on the UI thread checks the network and shows through mediation, the
     * native cache or the current hybrid slot; onShowFail gets 2001 when blocked by protection and
     * 1000 when offline.
     */
    public void show() {
        ToolStatsHelper.reportInterstitialShowStart(mContext, mPid);
        // Checked before posting, so a protection refusal is reported on the caller's thread.
        if (!isShowAvailable()) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onShowFail(2001);
            }
            return;
        }
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!com.galvotor.stump.Utils.checkNetWork(mContext)) {
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid,
                            "909");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onShowFail(1000);
                    }
                    return;
                }

                if (mMediationSupport) {
                    PkxMediation.showInterstitial(mPid);
                    return;
                }

                // Non-hybrid mode neither reads nor advances the order index.
                if (!mIsHybrid) {
                    showInterstitial();
                    return;
                }

                String current = getCurrent();
                // Only "bui" and "gdti" give a channel; any other slot yields null, used only by
                // the "i" branch.
                String channel = mChannelMap.get(current);
                LogHelper.d(TAG, "show current : " + current + ", channel: " + channel);

                if (current.endsWith("v")) {
                    // Playback prefers the named channel and falls back to any playable video
                    // before giving up. Without a video object the slot shows from the native
                    // cache, which fill() filled for it.
                    if (mVideo == null) {
                        showInterstitial();
                    } else if (mVideo.isCarpPlayable(current)) {
                        StatsReportHelper.reportHybridShowVideo(mContext, current);
                        if (current.equals("gv")) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "601");
                        } else if (current.equals("fv")) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "634");
                        } else if (current.equals("uv")) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "603");
                        } else if (current.equals("iv")) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "635");
                        } else if (current.equals("av")) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "640");
                        }
                        mVideo.playCarp(mContext, current);
                    } else {
                        if (mVideo.isCarpPlayable()) {
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "647");
                            mVideo.playCarp(mContext);
                        } else {
                            if (mInterstitialListener != null) {
                                mInterstitialListener.onShowFail(1001);
                            }
                            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "639");
                            // 展示导流广告
                            showDL(VIDEO_NULL);
                        }
                    }
                    // The index advances after every "v" slot attempt, played or failed; e.g.
                    // order {"gv","bui","n"} at index 0 moves to 1, so the next show uses "bui".
                    LimitConfigMgr.setHybridOrderIndex(mContext,
                        LimitConfigMgr.getHybridOrderIndex(mContext) + 1);
                    return;
                }

                if (current.endsWith("i")) {
                    // A channel-specific cached ad is preferred; when none exists the general
                    // cache path in showInterstitial handles the show and its failures.
                    mHybridAd = mNative.getCacheForSpecifiedChannel(channel);
                    if (mHybridAd != null) {
                        mHybridAd.registerViewForInteraction(null);
                        mHybridAd = null;
                    } else {
                        showInterstitial();
                    }

                    LimitConfigMgr.setHybridOrderIndex(mContext,
                        LimitConfigMgr.getHybridOrderIndex(mContext)+1);
                    return;
                }

                // equalsIgnoreCase also accepts "N"; the slot always fails the show but still
                // advances the index, so the following show moves on.
                if (current.equalsIgnoreCase("n")) {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onShowFail(
                            2001);
                    }
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "622");
                    LimitConfigMgr.setHybridOrderIndex(mContext,
                        LimitConfigMgr.getHybridOrderIndex(mContext)+1);
                }
            }
        });
    }

    /**
     * Presents the next native ad, or reports failure and offers the promo; the idle pid loads a
     * fresh ad instead of taking one from the cache.
     */
    private void showInterstitial() {
        // For the idle pid protection is re-checked, and when it allows, the ad is shown by the
        // onLoaded callback once loading ends.
        if (mPid == SharedPrefsUtils.getInstance(mContext).getIdlePid()) {
            if (isShowAvailable()) {
                load();
            }
            return;
        }
        Native ad = mNative.getCache();
        if (ad == null) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onShowFail(1001);
            }
            // The stored fill state picks the reported code; values other than 0, 1 and 2 report
            // nothing, but onShowFail(1001) has already been sent.
            int fillST = SharedPrefsUtils.getInstance(mContext).getFillState(mPid);
            if (fillST == 0) {
                ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "600");
            } else if (fillST == 1) {
                ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "672");
            } else if (fillST == 2) {
                ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "673");
            }
            showDL(INTERSTITIAL_NULL);
            return;
        }
        // Only the channel types in isSupportedType may be shown; any other ad is left in place,
        // the caller gets 2001 and the promo may show.
        int adType = ad.getAdChannelType();
        if (isSupportedType(adType)) {
            ad.registerViewForInteraction(null);
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onShowFail(
                    2001);
            }
            ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "650");
            showDL(NO_SUP_TYPE);
        }
    }

    /**
     * When mNative exists, it is destroyed; otherwise the shared Cache is cleared. The video
     * listener, the video thread and the caller's listener are released in either case.
     */
    public void destroy() {
        if (mNative != null) {
            mNative.destroy();
        } else {
            Cache.getInstance().clearCache();
        }
        if (mVideo != null) {
            mVideo.clearListener();
            mVideoThread.quit();
        }
        if (mInterstitialListener != null) {
            mInterstitialListener = null;
        }
    }

    /**
     * Wraps a stored index past the end back to 0 and persists it; e.g. with three slots a stored
     * 3 becomes 0 and returns mOrder[0].
     */
    private String getCurrent() {
        int index = LimitConfigMgr.getHybridOrderIndex(mContext);
        if (index > mOrder.length - 1) {
            index = 0;
            LimitConfigMgr.setHybridOrderIndex(mContext, 0);
        }
        LogHelper.d(TAG, "getCurrent index : " + index);
        return mOrder[index];
    }

    /**
     * Static, so callers can test a slot name without an instance.
     */
    public static boolean isSupported(String type){
        return mChannelMap.containsKey(type);
    }

    /**
     * Accepts ten PkxNative channel type constants.
     */
    private boolean isSupportedType(int type) {
        return (type == PkxNative.CHANNEL_TYPE_FBIS) ||
            (type == PkxNative.CHANNEL_TYPE_AMIS) ||
            (type == PkxNative.CHANNEL_TYPE_ISIS) ||
            (type == PkxNative.CHANNEL_TYPE_ALIS) ||
            (type == PkxNative.CHANNEL_TYPE_AM) ||
            (type == PkxNative.CHANNEL_TYPE_AM1) ||
            (type == PkxNative.CHANNEL_TYPE_AM_INSTALL) ||
            (type == PkxNative.CHANNEL_TYPE_AM_CONTENT) ||
            (type == PkxNative.CHANNEL_TYPE_ADXIS) ||
            (type == PkxNative.CHANNEL_TYPE_BUIS);
    }

    /**
     * Returns null in mediation mode.
     */
    public PkxNative getPkxNative() {
        return mNative;
    }

    /**
     * Returns true for every pid but the idle pid; for it, switch 0 refuses, switch 1 applies the
     * new-user and old-user windows, and other switch values allow the fill.
     */
    private boolean isIDLEAvailable() {
        SharedPrefsUtils sharedPrefsUtils = SharedPrefsUtils.getInstance(mContext);
        if (mPid == sharedPrefsUtils.getIdlePid()) {
            String type;
            if (sharedPrefsUtils.getIsOrganicUser()) {
                type = "org";
            } else {
                type = "non";
            }

            int state = DataPipeMgr.getProtectSwitch(mContext, mPid, type);
            if (state == 0) {
                // 开关关闭
                if (type.equals("org")) {
                    ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid,
                            "911");
                } else {
                    ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid,
                            "913");
                }
                return false;
            } else if (state == 1) {
                // 说明保护开关打开
                // 判断是否为新用户保护
                int newIVal = DataPipeMgr.getProtectNewTime(mContext, mPid, type);
                // 如果为 0 则说明默认不开启
                if (newIVal != 0) {
                    // Elapsed time since first start; a negative value skips this window, e.g.
                    // with newIVal 3600 and a first start 600 s ago, 3,600,000 > 600,000 ms and
                    // the fill is refused.
                    long startAppToday = System.currentTimeMillis() - sharedPrefsUtils.getFirstStartAppTime();
                    if (startAppToday >= 0) {
                        if (newIVal * 1000l > startAppToday) {
                            if (type.equals("org")) {
                                ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid,
                                        "912");
                            } else {
                                ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid,
                                        "914");
                            }
                            return false;
                        }
                    }
                }
                // 判断是否为老用户保护
                int oldIVal = DataPipeMgr.getProtectOldTime(mContext, mPid, type);
                if (oldIVal != 0) {
                    // A stored start time of 0 skips this window; otherwise the fill is refused
                    // until oldIVal seconds have passed since that start.
                    long startAppToday = System.currentTimeMillis() - sharedPrefsUtils.getStartAppTime();
                    if (sharedPrefsUtils.getStartAppTime() > 0 && startAppToday >= 0) {
                        if (oldIVal * 1000l > startAppToday) {
                            if (type.equals("org")) {
                                ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid, "915");
                            } else {
                                ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid, "916");
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike isIDLEAvailable, only the switch check is limited to the idle pid; the new-user,
     * old-user and interval windows apply to every pid, each skipped when its value is 0.
     */
    private boolean isShowAvailable() {
        SharedPrefsUtils sharedPrefsUtils = SharedPrefsUtils.getInstance(mContext);
        String strategyType;
        if (sharedPrefsUtils.getIsOrganicUser()) {
            strategyType = "org";
        } else {
            strategyType = "non";
        }

        if (mPid == sharedPrefsUtils.getIdlePid()) {
            // 通过 状态 获取配置,需要多一个类型,根据 用户类型 获取不同的频控策略配置
            int state = DataPipeMgr.getProtectSwitch(mContext, mPid, strategyType);
            if (state == 0) {
                // 开关关闭
                if (strategyType.equals("org")) {
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "911");
                } else {
                    ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "913");
                }
                return false;
            }
        }

        // 判断是否为新用户保护
        int newIVal = DataPipeMgr.getProtectNewTime(mContext, mPid, strategyType);
        if (newIVal != 0) {
            long startAppToday = System.currentTimeMillis() - sharedPrefsUtils.getFirstStartAppTime();
            if (startAppToday >= 0) {
                // Seconds are scaled to milliseconds as long, so large values cannot overflow int
                // before the comparison.
                if (newIVal * 1000l > startAppToday) {
                    if (strategyType.equals("org")) {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "624");
                    } else {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "626");
                    }
                    return false;
                }
            }
        }
        // 判断是否为老用户保护
        // 当前保护时间
        int oldIVal = DataPipeMgr.getProtectOldTime(mContext,mPid, strategyType);
        if (oldIVal != 0) {
            long startAppToday = System.currentTimeMillis() - sharedPrefsUtils.getStartAppTime();
            if (sharedPrefsUtils.getStartAppTime() > 0  && startAppToday >= 0) {
                if (oldIVal * 1000l > startAppToday) {
                    if (strategyType.equals("org")) {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "627");
                    } else {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext, mPid, "628");
                    }
                    return false;
                }
            }
        }

        // 判断是否完成间隔保护
        // 当前间隔时间
        int intervalIVal = DataPipeMgr.getProtectIntervalTime(mContext, mPid, strategyType);
        if (intervalIVal != 0) {
            // Elapsed time since the last dismissal; e.g. intervalIVal 30 with a dismissal 10 s
            // ago gives 30,000 > 10,000, so the show is refused until 20 s more pass.
            long lastShowTime = System.currentTimeMillis() - sharedPrefsUtils.getLastShowTime(mPid);
            if (sharedPrefsUtils.getLastShowTime(mPid) > 0 &&
                lastShowTime >= 0) {
                if (intervalIVal *1000l > lastShowTime) {
                    if (strategyType.equals("org")) {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext,mPid, "623");
                    } else {
                        ToolStatsHelper.reportInterstitialShowEnd(mContext,mPid, "625");
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does nothing when the promo was never created or strategy() no longer holds.
     */
    private void loadDL() {
        if (mPromoInterstitialAd == null || !strategy()) {
            return;
        }
        mPromoInterstitialAd.load();
        mPromoInterstitialAd.setListener(promoListener);
    }

    /**
     * Shows only a ready promo while strategy() still holds; e.g. stType VIDEO_NULL reports "701"
     * before showing.
     */
    private void showDL(int stType) {
        if (mPromoInterstitialAd == null || !mPromoInterstitialAd.isReadyToShow() || !strategy()) {
            return;
        }
        ToolStatsHelper.reportInterstitialPromoShow(mContext, mPid, "70" + stType);
        mPromoInterstitialAd.show();
    }

    /**
     * Switch 1 targets organic users, 2 non-organic users and 3 everyone; it is re-read on each
     * call, so a changed value takes effect on the next load or show.
     */
    private boolean strategy() {
        boolean isOrganic = SharedPrefsUtils.getInstance(mContext).
                getIsOrganicUser();
        int strategy = SharedPreUtils.getDLIsSwitchNoAd(mContext);
        return (strategy == 1 && isOrganic) || (strategy == 2 && !isOrganic)
                || strategy == 3;
    }
}
