/*
 * Builds the settings for one ad placement: its numeric id, per-network ad ids, a '#'-joined
 * priority string and free key-value extras. The setters chain, and build wraps the values in a
 * PlacementConfigHolder. build also records the pid in the static tempPid, which PkxConfig.build
 * reads to choose a backup native placement, so the order in which placements are built matters.
 */
package com.galvotor.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacementConfig {
    /**
     * The value -999 marks that nothing has been built yet, and PkxConfig.build only uses values
     * above zero. Because the field is static, every builder in the process shares it.
     */
    static int tempPid = -999;
    int pid;
    List<String> facebookNativeAdId;
    List<String> facebookInterstitialAdId;
    String facebookVideoAdId;
    String admobAdId;
    List<String> admobBannerAdId;
    List<String> admobInterstitialAdId;
    List<String> applovinInterstitialAdId;
    String admobVideoAdId;
    String unityGameId;
    String unityPlacementId;
    String vungleAppId;
    String vunglePlacementId;
    String defaultPriority;
    String defFun;
    Map<String, Object> valMap;

    public static PlacementConfig create() {
        return new PlacementConfig();
    }

    public static PlacementConfig create(int pid) {
        return new PlacementConfig(pid);
    }

    public PlacementConfig() {
    }

    public PlacementConfig(int pid) {
        this.pid = pid;
    }

    public PlacementConfig placementId(int val) {
        this.pid = val;
        return this;
    }

    /**
     * The list setters append across calls. An empty argument still creates an empty list, which
     * serializes as [], and null elements are kept.
     */
    public PlacementConfig facebookNativeAdId(String... val) {
        if (val == null) {
            return this;
        }
        if (facebookNativeAdId == null) {
            facebookNativeAdId = new ArrayList<>();
        }
        facebookNativeAdId.addAll(Arrays.asList(val));
        return this;
    }

    public PlacementConfig facebookInterstitialAdId(String... val) {
        if (val == null) {
            return this;
        }
        if (facebookInterstitialAdId == null) {
            facebookInterstitialAdId = new ArrayList<>();
        }
        facebookInterstitialAdId.addAll(Arrays.asList(val));
        return this;
    }

    public PlacementConfig facebookVideoAdId(String val) {
        this.facebookVideoAdId = val;
        return this;
    }

    /**
     * Stored in admobAdId, which is written under "amid", the same key admobVideoAdId uses.
     */
    public PlacementConfig admobNativeAdId(String val) {
        this.admobAdId = val;
        return this;
    }

    public PlacementConfig admobBannerAdId(String... val) {
        if (val == null) {
            return this;
        }
        if (admobBannerAdId == null) {
            admobBannerAdId = new ArrayList<>();
        }
        admobBannerAdId.addAll(Arrays.asList(val));
        return this;
    }

    public PlacementConfig admobInterstitialId(String... val) {
        if (val == null) {
            return this;
        }
        if (admobInterstitialAdId == null) {
            admobInterstitialAdId = new ArrayList<>();
        }
        admobInterstitialAdId.addAll(Arrays.asList(val));
        return this;
    }

    public PlacementConfig applovinInterstitialId(String... val) {
        if (val == null) {
            return this;
        }
        if (applovinInterstitialAdId == null) {
            applovinInterstitialAdId = new ArrayList<>();
        }
        applovinInterstitialAdId.addAll(Arrays.asList(val));
        return this;
    }

    public PlacementConfig admobVideoId(String val) {
        this.admobVideoAdId = val;
        return this;
    }

    public PlacementConfig unityGameId(String val) {
        this.unityGameId = val;
        return this;
    }

    public PlacementConfig vungleAppId(String val) {
        this.vungleAppId = val;
        return this;
    }

    public PlacementConfig vunglePlacementId(String val) {
        this.vunglePlacementId = val;
        return this;
    }

    public PlacementConfig unityPlacementId(String val) {
        this.unityPlacementId = val;
        return this;
    }

    /**
     * Extras land at the top level of the placement JSON, next to the fixed keys. A repeated key
     * replaces the earlier value, and a null key or value is ignored.
     */
    public PlacementConfig addKeyVal(String key, String val) {
        if (key == null) {
            return this;
        }
        if (val == null) {
            return this;
        }
        if (valMap == null) {
            valMap = new HashMap<>();
        }
        valMap.put(key, val);
        return this;
    }

    public PlacementConfig addKeyList(String key, String... val) {
        if (key == null) {
            return this;
        }
        if (val == null || val.length == 0) {
            return this;
        }
        if (valMap == null) {
            valMap = new HashMap<>();
        }
        // Arrays.asList returns a fixed-size list backed by the given array; JsonSerializer writes
        // it as a JSON array.
        valMap.put(key, Arrays.asList(val));
        return this;
    }

    /**
     * Joins the non-empty entries with '#', so ("bufv", "", "gdtis") gives "bufv#gdtis". If every
     * entry is empty the result is "", which PkxConfig treats as unset and replaces with its
     * default.
     */
    public PlacementConfig defaultPriority(String... val) {
        if (val == null || val.length == 0) {
            return this;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < val.length; i++) {
            if (!TextUtils.isEmpty(val[i])) {
                if (builder.length() > 0) {
                    builder.append("#");
                }
                builder.append(val[i]);
            }
        }
        this.defaultPriority = builder.toString();
        return this;
    }

    public PlacementConfigHolder build() {
        // Set before the holder is created, so the most recent build anywhere decides the backup
        // pid.
        tempPid = this.pid;
        return new PlacementConfigHolder(this);
    }

    /**
     * Package-private. nativeAdBackup uses it to set "download_tp".
     */
    PlacementConfig defFun(String val) {
        defFun = val;
        return this;
    }

}
