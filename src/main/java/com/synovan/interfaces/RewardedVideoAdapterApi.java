package com.synovan.interfaces;

import org.json.JSONObject;

/**
 * Rewarded video calls the mediation makes on an adapter. Init also starts the first load;
 * fetchRewardedVideoForAutomaticLoad loads again after a show or a failure.
 */
public interface RewardedVideoAdapterApi {

    void initRewardedVideo(String appKey, JSONObject config, RewardedVideoSmashListener listener);

    void fetchRewardedVideoForAutomaticLoad(JSONObject config, RewardedVideoSmashListener listener);

    void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    boolean isRewardedVideoAvailable(JSONObject config);

    void addRewardedVideoListener(RewardedVideoSmashListener listener);
}
