/*
 * Holds the placement lists and license taken from a PkxConfig and exposes them as JSON through
 * JsonSerializer, where the KeyName annotations here choose the output keys. Three lists share the
 * key "native" and are merged into one array during serialization.
 */
package com.galvotor.config;

import java.util.List;

import org.json.JSONObject;

public class PkxConfigHolder {
    @KeyName("native")
    public List<PlacementConfigHolder> nativeAd;

    @KeyName("native")
    public List<PlacementConfigHolder> bannerAd;

    @KeyName("native")
    public List<PlacementConfigHolder> interstitialAd;

    @KeyName("list")
    public List<PlacementConfigHolder> nativeAdList;

    @KeyName("video")
    public List<PlacementConfigHolder> videoAd;

    @KeyName("native_fun")
    public List<PlacementConfigHolder> nativeAdExtra;

    @KeyName("exit_ad")
    public PlacementConfigHolder exitAd;

    @KeyName("app_license")
    public String appLicense;

    /**
     * Copies references, not lists, so later calls on the same PkxConfig that append to an
     * existing list also change this holder.
     */
    PkxConfigHolder(PkxConfig builder) {
        this.nativeAd = builder.nativeAd;
        this.bannerAd = builder.bannerAd;
        this.interstitialAd = builder.interstitialAd;
        this.nativeAdList = builder.nativeAdList;
        this.videoAd = builder.videoAd;
        this.nativeAdExtra = builder.nativeAdExtra;
        this.exitAd = builder.exitAd;
        this.appLicense = builder.appLicense;
    }

    public JSONObject toJSONObject() {
        return JsonSerializer.serialize(this);
    }

    /**
     * Returns null when no field is set, because serialize then produces no object.
     */
    public String toJSONString() {
        JSONObject json = JsonSerializer.serialize(this);
        return json == null ? null : json.toString();
    }
}
