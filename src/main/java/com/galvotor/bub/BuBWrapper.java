package com.galvotor.bub;

import android.content.Context;
import android.view.View;

import com.galvotor.PkxDataCallBack;
import com.galvotor.PkxNative;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.video.PkxVideoController;
import com.galvotor.stats.ToolStatsHelper;

import java.util.List;

/**
 * Holds one rendered banner view. The text, image and URL getters return null, and registering
 * views for interaction does nothing.
 */
public class BuBWrapper implements Native {
    private Context mContext;
    private View mBannerView;
    private int mSid;
    private PkxDataCallBack mDataCallBack;

    public BuBWrapper(Context context, int sid, View bannerView) {
        mContext = context;
        mBannerView = bannerView;
        mSid = sid;
    }

    /**
     * A wrapper built with a null view is invalid, and BuBManager.poll() discards it.
     */
    public boolean isValid(){
        return mBannerView != null;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public Object getRealData(){
        // Returns the banner view itself, the only content this wrapper carries.
        return mBannerView;
    }

    @Override
    public String getAdSource() {
        return "bub";
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // The single-view form forwards with a null list.
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {

    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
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
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "bub";
    }

    /**
     * Replaces any earlier listener; with null, the click, display and dismiss callbacks are
     * skipped.
     */
    @Override
    public void setPkxCarpListener(PkxDataCallBack adListener) {
        mDataCallBack = adListener;
    }

    /**
     * Click stats are reported even when no data callback is set. Display and dismiss only notify
     * the callback.
     */
    void onClicked(){
        if (mDataCallBack != null){
            mDataCallBack.onClick();
        }
        ToolStatsHelper.reportBuisClick(mContext, mSid);
    }

    void onAdDisplayed(){
        if (mDataCallBack != null){
            mDataCallBack.onDisplayed();
        }
    }

    void onAdDismissed(){
        if (mDataCallBack != null){
            mDataCallBack.onDismissed();
        }
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public PkxVideoController getVideoController() {
        return null;
    }

    @Override
    public int getSid() {
        return mSid;
    }
}
