// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): the init result.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
