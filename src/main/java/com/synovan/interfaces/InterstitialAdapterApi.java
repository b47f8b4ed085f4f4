package com.synovan.interfaces;

import org.json.JSONObject;

/**
 * Interstitial calls the mediation makes on an adapter; config is one channel entry of the
 * mediation config ("name", "appKey", "pid", ...).
 */
public interface InterstitialAdapterApi {

    void initInterstitial(String appKey, JSONObject config, InterstitialSmashListener listener);

    void loadInterstitial(JSONObject config, InterstitialSmashListener listener);

    void showInterstitial(JSONObject config, InterstitialSmashListener listener);

    boolean isInterstitialReady(JSONObject config);

    void addInterstitialListener(InterstitialSmashListener listener);
}
