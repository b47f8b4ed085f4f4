package com.galvotor;

import com.galvotor.entity.strategy.Native;

/**
 * Ad data callbacks. Load, error and click must be handled; display and dismiss default to no-ops.
 */
public abstract class PkxDataCallBack {

    public abstract void onLoaded(Native nativeAd);

    public abstract void onError(CarpError error);

    public abstract void onClick();

    public void onDismissed() {
    }

    public void onDisplayed() {
    }
}
