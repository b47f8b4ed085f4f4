/*
 * Sends ad and SDK lifecycle events to the MobclickAgent analytics library. setAppContext must be
 * called first, because every report passes the stored static context.
 */
package app.agreement;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    public static Context appContext;

    public static void setAppContext(Context applicationContext) {
        appContext = applicationContext;
    }

    /**
     * 插屏广告
     */
    public static void reportInterAdShow(){

        // The three ad reports share the event id reward_ad_page_show and differ only in the
        // single map key, which names the ad kind.
        Map<String,Object> map = new HashMap<>();
        map.put("InterAdPageShow", "InterAdPageShow");
        //上报
        MobclickAgent.onEventObject(appContext,"reward_ad_page_show", map);

    }
    /**
     * 插屏视频广告
     */
    public static void reportInterVideoAdShow(){

        Map<String,Object> map = new HashMap<>();
        map.put("InterVideoAdPageShow", "InterVideoAdPageShow");
        //上报
        MobclickAgent.onEventObject(appContext,"reward_ad_page_show", map);

    }
    /**
     * 激励视频广告
     */
    public static void reportRewardAdShow(){

        Map<String,Object> map = new HashMap<>();
        map.put("RewardAdPageShow", "RewardAdPageShow");
        //上报
        MobclickAgent.onEventObject(appContext,"reward_ad_page_show", map);

    }
    /**
     * sdk初始化
     */
    public static void reportSdkInit(){

        // The SDK and ad initialization reports both use the event id page, told apart by their
        // map key and value.
        Map<String,Object> map = new HashMap<>();
        map.put("SdkInit", "SdkInit");
        //上报
        MobclickAgent.onEventObject(appContext,"page", map);

    }
    /**
     *广告初始化
     */
    public static void reportAdInit(){

        Map<String,Object> map = new HashMap<>();
        map.put("AdInit", "AdInit");
        //上报
        MobclickAgent.onEventObject(appContext,"page", map);

    }
}
