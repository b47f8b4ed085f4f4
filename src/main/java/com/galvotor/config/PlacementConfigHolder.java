/*
 * Carries one placement's values in public fields whose KeyName annotations name the JSON keys
 * JsonSerializer writes, with the valMap entries spread at the top level. When the holder is added
 * to a slot, PkxConfig sets type and, if it is empty, defaultPriority after construction;
 * otherwise type stays 0.
 */
package com.galvotor.config;

import java.util.List;
import java.util.Map;

public class PlacementConfigHolder {
    @KeyName("pid")
    public String pid;
    @KeyName("fbids")
    public List<String> facebookNativeAdId;
    @KeyName("fbisids")
    public List<String> facebookInterstitialAdId;
    @KeyName("fbid")
    public String facebookVideoAdId;
    @KeyName("amid")
    public String admobAdId;
    @KeyName("ambids")
    public List<String> admobBannerAdId;
    @KeyName("amisids")
    public List<String> admobInterstitialAdId;
    @KeyName("alisids")
    public List<String> applovinInterstitialAdId;
    /**
     * Shares "amid" with admobAdId. When both are set, JSONObject.put keeps the value of whichever
     * field getFields returns later.
     */
    @KeyName("amid")
    public String admobVideoAdId;
    @KeyName("ut_gid")
    public String unityGameId;
    @KeyName("ut_pid")
    public String unityPlacementId;
    /**
     * PkxConfig sets these codes: 0 for native; 2 for interstitial, full-screen and splash; 3 for
     * video; 4 for exit.
     */
    @KeyName("ad_type")
    public int type;
    @KeyName("defPri")
    public String defaultPriority;
    @KeyName("defFun")
    public String defFun;
    @ValueMap
    public Map<String, Object> valMap;

    @KeyName("vg_app_id")
    public String vungleAppId;
    @KeyName("vg_pid")
    public String vunglePlacementId;


    /**
     * pid becomes text, so an unset id is written as "0". The lists and the map are shared with
     * the builder, not copied, so later appends on that PlacementConfig also show in this holder.
     */
    PlacementConfigHolder(PlacementConfig builder) {
        this.pid = String.valueOf(builder.pid);
        this.facebookNativeAdId = builder.facebookNativeAdId;
        this.facebookInterstitialAdId = builder.facebookInterstitialAdId;
        this.facebookVideoAdId = builder.facebookVideoAdId;
        this.admobAdId = builder.admobAdId;
        this.admobBannerAdId = builder.admobBannerAdId;
        this.admobInterstitialAdId = builder.admobInterstitialAdId;
        this.applovinInterstitialAdId = builder.applovinInterstitialAdId;
        this.admobVideoAdId = builder.admobVideoAdId;
        this.unityGameId = builder.unityGameId;
        this.unityPlacementId = builder.unityPlacementId;
        this.defaultPriority = builder.defaultPriority;
        this.defFun = builder.defFun;
        this.valMap = builder.valMap;
        this.vungleAppId = builder.vungleAppId;
        this.vunglePlacementId = builder.vunglePlacementId;
    }
}
