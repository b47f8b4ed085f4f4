/*
 * Listener for channel events: load, error and click must be implemented, while displayed and
 * dismissed default to doing nothing.
 */
package com.galvotor.entity.strategy;

import com.galvotor.CarpError;

public abstract class PithNativeCallback {
    abstract public void onAdLoaded(Native ad);
    abstract public void onAdError(StumpFruit channel, CarpError error);
    abstract public void onAdClick(StumpFruit channel);
    public void onAdDisplayed(StumpFruit channel){
    }
    public void onAdDismissed(StumpFruit channel){
    }
}
