/*
 * Wraps a reward-video ad object behind a load-and-show interface and forwards its listener events
 * to an IRewardVideoCallBack, tagging each with AdType.Topon's value. showVideo shows a ready ad,
 * defers the show until a running load finishes, or starts a load that shows when it completes.
 * mLoading and mShowOnLoaded carry that choice through to onRewardedVideoAdLoaded. After each
 * close the ad is reloaded without showing, so the next showVideo can find it ready.
 */
package com.dravotor.lib_ads.Topon;

import android.app.Activity;
import android.content.Context;

import com.dravotor.lib_ads.AdType;
import com.dravotor.lib_ads.IRewardVideoCallBack;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;
import ads.sdk.reward.api.RewardVideoAd;
import ads.sdk.reward.api.RewardVideoListener;

public class RewardVideo implements RewardVideoListener {

    public Activity mActivity = null;
    public RewardVideoAd mRewardVideoAd = null;
    public boolean isInited = false;
    public IRewardVideoCallBack mCallback = null;
    public boolean mShowOnLoaded = false;
    public boolean mLoading = false;
    public String mCodeId;

    /**
     * Creates the ad object only on the first call and reuses it for later loads. The context must
     * be an Activity because it is cast to one. mLoading is set only after load() has been issued.
     */
    public void loadAd(Context mContext, String codeId, boolean showOnLoaded) {
        mShowOnLoaded = showOnLoaded;
        mCodeId = codeId;
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new RewardVideoAd((Activity) mContext, mCodeId);
            mRewardVideoAd.setUserData("", "");
            mRewardVideoAd.setAdListener(this);
        }
        mRewardVideoAd.load();
        mLoading = true;
    }

    @Override
    public void onReward(AdInfo adInfo) {
        if (mCallback != null)
            mCallback.onPlayEnd(AdType.Topon.value());
    }

    @Override
    public void onRewardedVideoAdFailed(AdError2 adError) {
        mLoading = false;
        // The error text joins the code, description and platform fields with no separator between
        // them.
        if (mCallback != null)
            mCallback.onError(AdType.Topon.value(), adError.getCode() + adError.getDescription() + adError.getPlatformCode() + adError.getPlatformMessage());
    }

    @Override
    public void onRewardedVideoAdPlayEnd(AdInfo adInfo) {
    }

    @Override
    public void onRewardedVideoAdPlayClicked(AdInfo adInfo) {
        if (mCallback != null)
            mCallback.onClick(AdType.Topon.value());
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError2 adError, AdInfo adInfo) {
        if (mCallback != null)
            mCallback.onError(AdType.Topon.value(), adError.getCode() + adError.getDescription());
    }

    @Override
    public void onRewardedVideoAdPlayStart(AdInfo adInfo) {
        if (mCallback != null)
            mCallback.onPlayStart(AdType.Topon.value());
    }

    @Override
    public void onRewardedVideoAdClosed(AdInfo adInfo) {
        if (mCallback != null)
            mCallback.onClose(AdType.Topon.value());
        // Preloads the next ad with show-on-load off, using the activity saved by the last
        // showVideo call.
        loadAd(mActivity, mCodeId, false);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mLoading = false;
        if (mShowOnLoaded)
            mRewardVideoAd.show(mActivity);
    }

    /**
     * Always returns true. If a load is running, it only sets mShowOnLoaded, so
     * onRewardedVideoAdLoaded shows the ad. If no ad is ready and no load is running, it calls
     * loadAd with showOnLoaded true.
     */
    public boolean showVideo(String codeId, Activity mActivity, IRewardVideoCallBack mCallback, String mPlacementId,
                             String scenenId) {
        this.mCodeId = codeId;
        this.mActivity = mActivity;
        this.mCallback = mCallback;
        // Cleared first so that a request from an earlier call cannot trigger a show; it is set
        // again below only when a load is pending.
        mShowOnLoaded = false;

        if (mLoading) {
            mShowOnLoaded = true;
            return true;
        }
        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(this.mActivity);
        } else
            loadAd(mActivity, codeId, true);
        return true;
    }

    public boolean getCanShow() {

        return true;
    }

}
