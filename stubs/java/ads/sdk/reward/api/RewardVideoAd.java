// Stand-in for the TopOn-style ad SDK (not served by any registry): loads a rewarded video for a non-empty placement id once the SDK has an app id, onRewardedVideoAdFailed otherwise; callbacks on the main looper.
package ads.sdk.reward.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;
import ads.sdk.core.common.SdkInitializer;

public class RewardVideoAd {
    /** Error codes reported for a missing app id or placement id and for a show with no ad ready. */
    private static final String ERROR_PLACEMENT = "2002";
    private static final String ERROR_NOT_READY = "2003";

    private final String mPlacementId;
    private volatile RewardVideoListener mListener;
    private volatile boolean mReady;

    public RewardVideoAd(Activity activity, String placementId) {
        mPlacementId = placementId;
    }

    /** User id and custom data for server-side reward checks; this SDK rewards on the device. */
    public void setUserData(String userId, String customData) {
    }

    public void setAdListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SdkInitializer.appId) || TextUtils.isEmpty(mPlacementId)) {
                    mListener.onRewardedVideoAdFailed(new AdError2(ERROR_PLACEMENT, "app id or placement id is empty", "", ""));
                    return;
                }
                mReady = true;
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    /** Plays the ready ad once: start, end, reward, closed; with none ready, onRewardedVideoAdPlayFailed. */
    public void show(Activity activity) {
        final boolean ready = mReady;
        mReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                AdInfo info = new AdInfo();
                if (!ready) {
                    mListener.onRewardedVideoAdPlayFailed(new AdError2(ERROR_NOT_READY, "no ad ready", "", ""), info);
                    return;
                }
                mListener.onRewardedVideoAdPlayStart(info);
                mListener.onRewardedVideoAdPlayEnd(info);
                mListener.onReward(info);
                mListener.onRewardedVideoAdClosed(info);
            }
        });
    }

    private void post(Runnable r) {
        if (mListener != null) new Handler(Looper.getMainLooper()).post(r);
    }
}
