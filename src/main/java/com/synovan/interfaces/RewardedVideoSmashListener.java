package com.synovan.interfaces;

import com.galvotor.CarpError;

/**
 * Events an adapter reports to the mediation for one rewarded video channel.
 */
public interface RewardedVideoSmashListener {

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailed(CarpError error);

    void onRewardedVideoInitFailed(CarpError error);

    void onRewardedVideoAdShowFailed(CarpError error);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdClicked();
}
