// Stand-in for the TopOn-style ad SDK (not served by any registry): splash callbacks.
package ads.sdk.splash.api;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;

public interface SplashAdListener {
    void onAdLoaded();
    void onNoAdError(AdError2 error);
    void onAdShow(AdInfo info);
    void onAdClick(AdInfo info);
    void onAdDismiss(AdInfo info);
}
