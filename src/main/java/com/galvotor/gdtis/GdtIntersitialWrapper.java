/*
 * Presents one loaded interstitial from the com.qq.e SDK through the Native interface. Showing
 * happens in registerViewForInteraction, which reports a show and opens the ad full screen on the
 * current foreground activity; the views passed in are ignored. Most text and image getters return
 * null, the channel type is fixed at 34, and both the source type and the ad source are "gdtis".
 */
package com.galvotor.gdtis;

import android.content.Context;
import android.view.View;

import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.PkxDataCallBack;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.video.PkxVideoController;
import com.galvotor.stats.ToolStatsHelper;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

public class GdtIntersitialWrapper implements Native {
    //creation timestamp
    private long createTime = System.currentTimeMillis();

    private Context mContext;
    private int mSid;

    private UnifiedInterstitialAD mInterstitialAd;

    private PkxDataCallBack mDataCallBack;

    public GdtIntersitialWrapper(Context context, int sid, UnifiedInterstitialAD interstitialAd) {
        this.mContext = context;
        this.mInterstitialAd = interstitialAd;
        this.mSid = sid;
    }

    /**
     * Checks only that an SDK ad is held. It does not check age, or whether the ad was already
     * shown or destroyed.
     */
    public boolean isValid() {
        return mInterstitialAd != null;
    }
    @Override
    public String getId() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {

        // The single-view form delegates with a null list; neither form uses the views.
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {

        ToolStatsHelper.reportGdtisShow(mContext, mSid);
        // Opens on the current foreground activity, which can differ from the activity the manager
        // created the SDK ad with.
        mInterstitialAd.showFullScreenAD(ActivityLifecycleMonitor.getInstance().getForegroundActivity());

    }

    @Override
    public void unregisterView() {

    }

    /**
     * The manager hands the same SDK object to the wrappers it creates until it makes a new one,
     * so destroying one releases it for the others too.
     */
    @Override
    public void destroy() {

        if (mInterstitialAd != null){
            mInterstitialAd.destroy();
        }
    }

    @Override
    public int getAdChannelType() {
        return 34;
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
        // Returns a fixed rating of 4.5, whatever the ad.
        return 4.5f;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public int getSid() {
        return mSid;
    }

    @Override
    public void setPkxCarpListener(PkxDataCallBack adListener) {
        mDataCallBack = adListener;
    }

    @Override
    public String getSourceType() {
        return "gdtis";
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getAdSource() {
        return "gdtis";
    }

    @Override
    public Object getRealData() {
        // Returns the SDK ad object itself, so whatever a caller does to it affects this wrapper
        // too.
        return mInterstitialAd;
    }

    @Override
    public View getCardView() {
        return null;
    }
    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public PkxVideoController getVideoController() {
        return null;
    }
}
