package com.synovan.interfaces;

import com.galvotor.CarpError;

/**
 * Events an adapter reports to the mediation for one interstitial channel.
 */
public interface InterstitialSmashListener {

    void onInterstitialInitSuccess();

    void onInterstitialInitFailed(CarpError error);

    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(CarpError error);

    void onInterstitialAdOpened();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(CarpError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
