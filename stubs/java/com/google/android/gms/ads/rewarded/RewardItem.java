// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
