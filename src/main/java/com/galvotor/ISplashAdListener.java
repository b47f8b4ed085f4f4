/*
 * Callbacks for a splash ad's load, show, close and show failure.
 */
package com.galvotor;

public interface ISplashAdListener {

    void onSplashLoaded();

    void onSplashShow();

    void onSplashClosed();

    void onSplashShowFail();
}
