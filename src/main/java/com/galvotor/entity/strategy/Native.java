package com.galvotor.entity.strategy;

import android.view.View;

import com.galvotor.PkxDataCallBack;
import com.galvotor.entity.video.PkxVideoController;

import java.util.List;

/**
 * One loaded ad from any channel: its content, its source, and the calls that show and release it.
 */
public interface Native {

    String getId();

    int getAdChannelType();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdCallToAction();

    String getAdBody();

    String getAdTitle();

    float getAdStarRating();

    String getGifUrl();

    String getPkgName();

    String getSourceType();

    String getAdSource();

    int getSid();

    /**
     * The channel's own ad object, e.g. the SDK ad or the banner View.
     */
    Object getRealData();

    int getAdmobAdType();

    View getCardView();

    String getBrand();

    PkxVideoController getVideoController();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void destroy();

    void setPkxCarpListener(PkxDataCallBack adListener);
}
