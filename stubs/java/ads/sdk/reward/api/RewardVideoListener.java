// Stand-in for the TopOn-style ad SDK (not served by any registry): rewarded video callbacks.
package ads.sdk.reward.api;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;

public interface RewardVideoListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdFailed(AdError2 error);
    void onRewardedVideoAdPlayStart(AdInfo info);
    void onRewardedVideoAdPlayEnd(AdInfo info);
    void onRewardedVideoAdPlayFailed(AdError2 error, AdInfo info);
    void onRewardedVideoAdClosed(AdInfo info);
    void onRewardedVideoAdPlayClicked(AdInfo info);
    void onReward(AdInfo info);
}
