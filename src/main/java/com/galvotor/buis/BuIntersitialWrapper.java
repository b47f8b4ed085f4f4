/*
 * Adapts one loaded full-screen video ad to the Native interface used by the cache. Most content
 * getters return null or fixed values. registerViewForInteraction() shows the ad at once on the
 * foreground activity and forwards its show, click and close events to stats and to the
 * PkxDataCallBack set by setPkxCarpListener().
 */
package com.galvotor.buis;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.PkxDataCallBack;
import com.galvotor.PkxNative;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.video.PkxVideoController;
import com.galvotor.stats.ToolStatsHelper;

import java.util.List;

public class BuIntersitialWrapper implements Native {
    private Context mContext;
    private int mSid;
    private TTFullScreenVideoAd mInterstitialAd;
    private PkxDataCallBack mDataCallBack;
    /**
     * Wall-clock time in milliseconds when this wrapper was created.
     */
    private long ts;

    public BuIntersitialWrapper(Context context, int sid, TTFullScreenVideoAd ad) {
        ts = System.currentTimeMillis();
        mContext = context;
        mInterstitialAd = ad;
        mSid = sid;
    }


    /**
     * Only checks that an ad object is held; the ad's age is not considered. poll() uses this to
     * skip entries.
     */
    public boolean isValid() {
        return mInterstitialAd != null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return PkxNative.CHANNEL_TYPE_BUIS;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }


    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Same as passing no clickable views; neither argument is used by the two-argument form.
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Reports the show request first. The listener is installed before showFullScreenVideoAd
        // so that this showing's show and close events reach it; the given view and list play no
        // part.
        ToolStatsHelper.reportBuisShow(mContext,mSid);
        mInterstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                ToolStatsHelper.reportInterstitialShowEnd(mContext, mSid, "680");
                // Stats are reported before the data callback hears of the display.
                onAdDisplayed();
            }

            @Override
            public void onAdVideoBarClick() {
                onClicked();
            }

            @Override
            public void onAdClose() {
                // Closing is the only event that reaches onDismissed; completion and skip below do
                // nothing.
                ToolStatsHelper.reportBuisClose(mContext,mSid);
                onAdDismissed();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {
            }
        });
        mInterstitialAd.showFullScreenVideoAd(ActivityLifecycleMonitor.getInstance().getForegroundActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
    }

    @Override
    public void setPkxCarpListener(PkxDataCallBack adListener) {
        // May stay unset, because every forwarding method below checks for null.
        mDataCallBack = adListener;
    }

    /**
     * The data callback is notified before the click is reported to stats.
     */
    void onClicked() {
        if (mDataCallBack != null) {
            mDataCallBack.onClick();
        }
        ToolStatsHelper.reportBuisClick(mContext,mSid);
    }

    void onAdDisplayed() {
        if (mDataCallBack != null) {
            mDataCallBack.onDisplayed();
        }
    }

    void onAdDismissed() {
        if (mDataCallBack != null) {
            mDataCallBack.onDismissed();
        }
    }


    @Override
    public String getSourceType() {
        return "bufv";
    }

    @Override
    public String getAdSource() {
        return "bufv";
    }

    @Override
    public int getSid() {
        return mSid;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public Object getRealData() {
        // Gives callers the underlying ad object itself rather than a copy made here.
        return mInterstitialAd;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public PkxVideoController getVideoController() {
        return null;
    }
}
