// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): init completion callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
