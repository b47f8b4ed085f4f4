/*
 * Callbacks for a PkxNative ad; error, load and click must be implemented, display and dismiss
 * default to no-ops.
 */
package com.galvotor;

public abstract class PkxListener {
    public abstract void onError(PkxNative ad, CarpError carpError);

    public abstract void onLoaded(PkxNative ad);

    public abstract void onClick(PkxNative ad);

    public void onDisplayed(PkxNative ad) {}

    public void onDismissed(PkxNative ad) {}
}
