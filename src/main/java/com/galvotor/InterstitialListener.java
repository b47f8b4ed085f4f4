package com.galvotor;

/**
 * Interstitial callbacks: show failed with a code, dismissed, presented, and clicked.
 */
public interface InterstitialListener {

    void onShowFail(int errcode);

    void onDismissed();

    void onPresent();

    void onClicked();
}
