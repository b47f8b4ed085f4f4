/*
 * Collects ad placement settings for an app through chained calls and turns them into a
 * PkxConfigHolder at build. Each list setter tags the PlacementConfigHolder objects it is given
 * with an ad type code and, when they have none, a default priority string, then appends them; the
 * single-slot setters replace the previous value. build adds a backup native placement from
 * PlacementConfig.tempPid when none was set, then passes the collected references to
 * PkxConfigHolder, so the builder and the holder share the same lists.
 */
package com.galvotor.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PkxConfig {
    /**
     * These are network codes used in priority strings. DEFAULT_PRIORITY_INTERSTITIAL joins two of
     * them with '#', the separator PlacementConfig.defaultPriority uses.
     */
    public static final String BU_INTERSTITIAL = "bufv";
    public static final String BU_VIDEO = "admobv";
    public static final String GDT_INTERSTITIAL = "gdtis";
    public static final String APPLOVIN = "applovin";
    public static final String UNITY = "unity";
    public static final String DEFAULT_PRIORITY_INTERSTITIAL = "bufv#gdtis";
    public static final String DEFAULT_PRIORITY_VIDEO = "admobv";
    List<PlacementConfigHolder> nativeAd;
    List<PlacementConfigHolder> bannerAd;
    List<PlacementConfigHolder> interstitialAd;
    List<PlacementConfigHolder> nativeAdList;
    List<PlacementConfigHolder> videoAd;
    List<PlacementConfigHolder> nativeAdExtra;
    String appLicense;
    String crabKey;
    PlacementConfigHolder exitAd;
    PlacementConfigHolder fullScreen;
    PlacementConfigHolder splashAd;
    PlacementConfigHolder notificationAd;

    public static PkxConfig create() {
        return new PkxConfig();
    }

    /**
     * Sets type 0 on each non-null holder and fills an empty defaultPriority with "bufv". The
     * holders are changed in place, so passing the same holder to another setter later overwrites
     * its type. Null entries are skipped for tagging but are still added to the list.
     */
    public PkxConfig nativeAd(PlacementConfigHolder... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        if (nativeAd == null) {
            nativeAd = new ArrayList<>();
        }
        for (PlacementConfigHolder c :
                val) {
            if (c != null) {
                c.type = 0;
                if (TextUtils.isEmpty(c.defaultPriority)) {
                    c.defaultPriority = "bufv";
                }
            }
        }
        nativeAd.addAll(Arrays.asList(val));
        return this;
    }

    /**
     * Builds one placement per id, including ids of zero or below, and each build sets
     * PlacementConfig.tempPid to that id.
     */
    public PkxConfig nativeAd(int... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        for (int pid :
                val) {
            nativeAd(PlacementConfig.create(pid).build());
        }
        return this;
    }

    public PkxConfig nativeAdAndAdmob(int pid, String admobId) {
        // An id of zero or below leaves the configuration unchanged and adds no placement.
        if (pid <= 0) {
            return this;
        }
        nativeAd(PlacementConfig.create(pid).admobNativeAdId(admobId).build());
        return this;
    }

    /**
     * Works like nativeAd, but with type 2 and "bufv#gdtis" as the default priority.
     */
    public PkxConfig interstitialAd(PlacementConfigHolder... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        if (interstitialAd == null) {
            interstitialAd = new ArrayList<>();
        }
        for (PlacementConfigHolder c :
                val) {
            if (c != null) {
                c.type = 2;
                if (TextUtils.isEmpty(c.defaultPriority)) {
                    c.defaultPriority = DEFAULT_PRIORITY_INTERSTITIAL;
                }
            }
        }
        interstitialAd.addAll(Arrays.asList(val));
        return this;
    }

    public PkxConfig interstitialAdAndAdmob(int pid, String... admobId) {
        if (pid <= 0) {
            return this;
        }
        interstitialAd(PlacementConfig.create(pid).admobInterstitialId(admobId).build());
        return this;
    }

    /**
     * Unlike the other list setters, this one leaves type and defaultPriority untouched, so a
     * holder keeps type 0 and whatever priority it was built with.
     */
    public PkxConfig nativeAdList(PlacementConfigHolder... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        if (nativeAdList == null) {
            nativeAdList = new ArrayList<>();
        }
        nativeAdList.addAll(Arrays.asList(val));
        return this;
    }

    /**
     * Works like nativeAd, but with type 3 and "admobv" as the default priority.
     */
    public PkxConfig videoAd(PlacementConfigHolder... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        if (videoAd == null) {
            videoAd = new ArrayList<>();
        }
        for (PlacementConfigHolder c :
                val) {
            if (c != null) {
                c.type = 3;
                if (TextUtils.isEmpty(c.defaultPriority)) {
                    c.defaultPriority = DEFAULT_PRIORITY_VIDEO;
                }
            }
        }
        videoAd.addAll(Arrays.asList(val));
        return this;
    }

    public PkxConfig videoAdAndAdmob(int pid, String admobId) {
        if (pid <= 0) {
            return this;
        }
        videoAd(PlacementConfig.create(pid).admobVideoId(admobId).build());
        return this;
    }

    public PkxConfig exitOfferwallAd(PlacementConfigHolder val) {
        if (val == null) {
            return this;
        }
        // Exit ads get type 4 and no default priority.
        val.type = 4;
        exitAd = val;
        return this;
    }

    public PkxConfig appLicense(String val) {
        // A null or empty value keeps the previous license.
        if (TextUtils.isEmpty(val)) {
            return this;
        }
        appLicense = val;
        return this;
    }

    public PkxConfig crabKey(String val) {
        if (TextUtils.isEmpty(val)) {
            return this;
        }
        crabKey = val;
        return this;
    }

    public PkxConfig fullScreenAd(PlacementConfigHolder val) {
        if (val == null) {
            return this;
        }
        // Full-screen and splash slots use the interstitial type 2 and the interstitial default
        // priority.
        val.type = 2;
        if (TextUtils.isEmpty(val.defaultPriority)) {
            val.defaultPriority = DEFAULT_PRIORITY_INTERSTITIAL;
        }
        fullScreen = val;
        return this;
    }

    public PkxConfig splashAd(PlacementConfigHolder val) {
        if (val == null) {
            return this;
        }
        val.type = 2;
        if (TextUtils.isEmpty(val.defaultPriority)) {
            val.defaultPriority = DEFAULT_PRIORITY_INTERSTITIAL;
        }
        splashAd = val;
        return this;
    }

    public PkxConfig notificationAd(PlacementConfigHolder val) {
        if (val == null) {
            return this;
        }
        // The notification placement is also appended through videoAd, which tags it type 3 with
        // the video default. It therefore reaches the JSON under "video", although PkxConfigHolder
        // does not copy the notificationAd field itself.
        videoAd(val);
        notificationAd = val;
        return this;
    }

    /**
     * 当且仅当启动（build）的时候，才使临时缓存的nativeAdExtra生效
     */
    public PkxConfigHolder build() {
        // tempPid is static. It holds the pid of the last PlacementConfig built anywhere in the
        // process, so the backup follows whichever placement was built most recently. Its initial
        // -999 keeps the backup off until something is built, and an explicit nativeAdBackup call
        // prevents this step.
        if ((nativeAdExtra == null || nativeAdExtra.size() == 0) && PlacementConfig.tempPid > 0) {
            nativeAdBackup(PlacementConfig.tempPid);
        }
        // Only nativeAd, bannerAd, interstitialAd, nativeAdList, videoAd, nativeAdExtra, exitAd
        // and appLicense are carried over; crabKey, fullScreen and splashAd stay in this builder.
        // A second build finds nativeAdExtra filled, so the backup is not added twice.
        return new PkxConfigHolder(this);
    }

    /**
     * 添加带 download_tp 功能的备用原生广告位
     */
    public PkxConfig nativeAdBackup(int pid) {
        if (pid <= 0) {
            return this;
        }
        if (nativeAdExtra == null) {
            nativeAdExtra = new ArrayList<>();
        }
        // The backup has no network ids and carries defFun "download_tp". Its build also sets
        // tempPid to this pid.
        nativeAdExtra.add(PlacementConfig.create().placementId(pid).defFun("download_tp").build());
        return this;
    }
}
