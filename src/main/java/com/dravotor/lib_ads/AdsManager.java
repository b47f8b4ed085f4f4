/*
 * Front door of the ad library. A lazily created singleton stores the activity and the size given
 * to init, hands a built-in JSON ad configuration to AdsControler, and then forwards preload, show
 * and close requests to the AdsControler singleton. All state is in static fields, so every caller
 * shares it. Call init before preload, because preload only logs and returns while bInit is false.
 * The show and close methods forward without that check.
 */
package com.dravotor.lib_ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.galvotor.Utils;

import java.util.List;

public final class AdsManager {
    public  static AdsManager mAdsManager = null;
    public static Context mContext= null;
    public static Activity mActivity = null;
    public static boolean bInit = false;
    public static int mWidth = 0 ;
    public static int mHeight = 0;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static AdsManager GetInstance() {
        if (null == mAdsManager) {
            mAdsManager = new AdsManager();
        }
        return mAdsManager;
    }

    public void init(final Activity act,int w,int h,String linkServer) {
        mWidth = w;
        mHeight = h;
        // The activity is kept as a Context. preload casts it back to Activity, and the cast holds
        // because init is the only place that assigns it.
        mContext = act;
        bInit = true;

        // Configuration handed to AdsControler: a JSON array with one platform entry whose info
        // list holds one slot per ad type (splash, banner, reward, interaction, video, feed_high),
        // each with its own adid.
        String adsJson =  "[{\"platform\":\"csj\",\"appid\":\"YOUR_APP_ID\",\"name\":\"YOUR_APP_KEY\",\"desc\":\"yyb\",\"order\":1," +
                "\"info\":[{\"type\":\"splash\",\"adid\":\"YOUR_SPLASH_CODE_ID\",\"w\":100}," +
                "{\"type\":\"banner\",\"adid\":\"YOUR_BANNER_CODE_ID\",\"w\":100,\"width\":84}," +
                "{\"type\":\"reward\",\"adid\":\"YOUR_VIDEO_CODE_ID\",\"w\":50}," +
                "{\"type\":\"interaction\",\"adid\":\"YOUR_VIDEO_CODE_ID\",\"w\":100}," +
                "{\"type\":\"video\",\"adid\":\"YOUR_VIDEO_CODE_ID\",\"w\":100}," +
                "{\"type\":\"feed_high\",\"adid\":\"YOUR_FEED_CODE_ID\",\"w\":100,\"width\":80}]}]";

        AdsControler.GetInstance().init(mContext,adsJson,mWidth,mHeight);

        Utils.init(act);
    }

    /**
     * Warms the ad caches through AdsControler using the size saved by init. Before init it only
     * logs.
     */
    public void preload() {
        if (!bInit){
            com.dravotor.lib_ads.utils.Utils.i("sdk not init");
            return;
        }
        AdsControler.GetInstance().preload((Activity)mContext,mWidth,mHeight);
    }

    public void closeBanner(String id) {
        AdsControler.GetInstance().closeBanner(id);
    }
    public void closeFeedAd(String id) {
        AdsControler.GetInstance().closeFeedAd(id);
    }

    /**
     * There is no bInit check here, so the request reaches AdsControler even if init never ran.
     */
    public void showBanner(Activity act, FrameLayout mExpressContainer, int align, int BottomDistance, IBannerCallBack callback) {
        com.dravotor.lib_ads.utils.Utils.i("showBanner:");
        AdsControler.GetInstance().showBanner(act,mExpressContainer,align,BottomDistance,callback);
    }

    public void showFeedAd(String id,Activity act, FrameLayout mExpressContainer, int x, int y, IFeedCallBack callback){
        AdsControler.GetInstance().showFeedAd(id,act, mExpressContainer, x, y, callback);
    }

    public void showSplash(Context context, String picName, int wait) {
        com.dravotor.lib_ads.utils.Utils.i("showSplash:"+picName);
        AdsControler.GetInstance().showSplash(context,picName,wait);
    }

    public void showInteractionAd(Activity act, int x, int y, IInteractionCallBack callback){
    }

    public boolean showRewardVideo(Activity activity, IRewardVideoCallBack callback, String userId, String mediaId, List<String> codeIds) {
        return AdsControler.GetInstance().showRewardVideo(activity, callback, userId, mediaId, codeIds);
    }

}
