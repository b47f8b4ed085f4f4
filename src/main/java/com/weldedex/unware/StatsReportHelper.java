/*
 * Builds analytics events for ad shows, clicks and failures and hands each to ToolStatsCore as a
 * JSON string under the "behavior" category with a count of 1. There are two sending paths:
 * reportEvent writes a fresh object of key, ts and cnt, while reportJson stamps a caller-built
 * object with otp and ts before sending. Each ad-specific method fills a JSONObject with codes
 * from StatsConstants and goes through reportJson, except reportFullScreenShowEnd, which uses
 * reportEvent. JSON errors are caught and logged, so no method throws them, and the class holds no
 * state.
 */
package com.weldedex.unware;

import static com.weldedex.unware.StatsConstants.*;

import android.content.Context;

import com.galvotor.stats.ToolStatsCore;
import com.galvotor.stump.LogHelper;
import com.weldedex.unware.xv.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StatsReportHelper {
    public static final String TAG = "StatsReportHelper";

    /**
     * Private so the class is used only through its static methods.
     */
    private StatsReportHelper() {

    }

    public static void reportEvent(Context context, String key, String cnt) {
        try {
            // The event code goes in "key" and the time in "ts", whereas reportJson puts the code
            // in "otp", so the server sees two shapes of payload.
            JSONStringer jsonStr = new JSONStringer().object()
                    .key("key")
                    .value(key)
                    .key("ts")
                    .value(System.currentTimeMillis())
                    .key("cnt")
                    .value(cnt)
                    .endObject();
            // Every report in this class is sent under the same "behavior" category with a count
            // of 1.
            ToolStatsCore.getInstance(context).reportEvent("behavior", jsonStr.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportJson(Context context, String otp, JSONObject jo) {
        try {
            // Writes into the caller's object, so any existing "otp" or "ts" entry is overwritten
            // and the caller's object is left changed after the call.
            jo.put("otp", otp);
            jo.put("ts", System.currentTimeMillis());
            ToolStatsCore.getInstance(context).reportEvent("behavior", jo.toString(), 1);
        } catch (JSONException e) {
            LogHelper.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * full screen ad end of showing
     */
    public static void reportFullScreenShowEnd(Context context, String cnt) {
        // Takes the reportEvent path, so this payload looks like
        // {"key":"fsacc","ts":...,"cnt":cnt} and not like the otp form.
        reportEvent(context, StatsConstants.FULL_SCREEN_AD_CATEGORY, cnt);
    }

    public static void reportSplashAdClick(Context context, String source) {
        LogHelper.d(TAG, "source: " + source);
        JSONObject jo = new JSONObject();
        try {
            // The source is sent under a source-specific key; the same pattern, with a different
            // pair of constants, repeats in the three methods below.
            jo.put(SPLASH_AD_CLICK_SOURCE, source);
            reportJson(context, StatsConstants.SPLASH_AD_CLICK, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "splash sf click report Exception: ", e);
        }
    }

    public static void reportSplashAdShow(Context context, String source) {
        LogHelper.d(TAG, "source: " + source);
        JSONObject jo = new JSONObject();
        try {
            jo.put(SPLASH_AD_SHOW_SOURCE, source);
            reportJson(context, StatsConstants.SPLASH_AD_SHOW, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "splash sf show report Exception: ", e);
        }
    }

    public static void reportInterstitialAdClick(Context context, String source) {
        LogHelper.d(TAG, "source: " + source);
        JSONObject jo = new JSONObject();
        try {
            jo.put(INTERSTITIAL_AD_CLICK_SOURCE, source);
            reportJson(context, StatsConstants.INTERSTITIAL_AD_CLICK, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "Interstitial sf click report Exception: ", e);
        }
    }

    public static void reportInterstitialAdShow(Context context, String source) {
        LogHelper.d(TAG, "source: " + source);
        JSONObject jo = new JSONObject();
        try {
            jo.put(INTERSTITIAL_AD_SHOW_SOURCE, source);
            reportJson(context, StatsConstants.INTERSTITIAL_AD_SHOW, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "Interstitial sf show report Exception: ", e);
        }
    }


    /**
     * popup ad click stats, origin is the result card
     */
    public static void reportPopAdClick(Context context, String source) {
        LogHelper.d(TAG, "source: " + source);
        JSONObject jo = new JSONObject();
        try {
            // Show and click both go under POPUP_AD_SUCCESS_KEY; only this type field tells them
            // apart.
            jo.put(POPUP_AD_TYPE_CONTENT_KEY, POPUP_AD_TYPE_CLICK);
            jo.put(POPUP_AD_SOURCE_CONTENT_KEY, source);
            // The origin is fixed to the result-card code here, while the three-argument overload
            // takes it from the caller's scene.
            jo.put(POPUP_AD_ORIGIN_CONTENT_KEY, POPUP_AD_ORIGIN_RESULTCARD);
            reportJson(context, POPUP_AD_SUCCESS_KEY, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "PopupAd click report Exception: ", e);
        }
    }


    /**
     * popup ad click stats
     */
    public static void reportPopAdClick(Context context, String source, String scene) {
        LogHelper.d(TAG, "source: " + source + ", scene: " + scene);
        JSONObject jo = new JSONObject();
        try {
            jo.put(POPUP_AD_TYPE_CONTENT_KEY, POPUP_AD_TYPE_CLICK);
            jo.put(POPUP_AD_SOURCE_CONTENT_KEY, source);
            // The scene string is stored under the origin key, the same field the two-argument
            // overload fills with the result-card code.
            jo.put(POPUP_AD_ORIGIN_CONTENT_KEY, scene);
            reportJson(context, POPUP_AD_SUCCESS_KEY, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "PopupAd click report Exception: ", e);
        }
    }

    /**
     * popup ad show stats
     */
    public static void reportPopAdShow(Context context, String source, String scene) {
        LogHelper.d(TAG, "source: " + source + ", scene: " + scene);
        JSONObject jo = new JSONObject();
        try {
            jo.put(POPUP_AD_TYPE_CONTENT_KEY, POPUP_AD_TYPE_SHOW);
            jo.put(POPUP_AD_SOURCE_CONTENT_KEY, source);
            jo.put(POPUP_AD_ORIGIN_CONTENT_KEY, scene);
            reportJson(context, POPUP_AD_SUCCESS_KEY, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "PopupAd show report Exception: ", e);
        }
    }


    /**
     * popup ad failedReason stats: pafck=原因  paock= 场景
     */
    public static void reportPopAdFailedReason(Context context, String reason, String scene) {
        LogHelper.d(TAG, "reason: " + reason + ", scene: " + scene);
        JSONObject jo = new JSONObject();
        try {
            // Failures use their own otp, POPUP_AD_FAILED_KEY, and carry no type or source field,
            // only the reason and the scene.
            jo.put(POPUP_AD_FAILED_CONTENT_KEY, reason);
            jo.put(POPUP_AD_ORIGIN_CONTENT_KEY, scene);
            reportJson(context, POPUP_AD_FAILED_KEY, jo);
        } catch (JSONException e) {
            LogHelper.e(TAG, "PopupAd Failed report Exception: ", e);
        }
    }

    /**
     * 上报系统级别覆盖窗口不可用的原因，参数 oa_fsde
     */
    public static void reportFullScreenDisableStatus(Context context) {
        // Both checks run before the test so that both flags can be sent together; the receiver
        // can see if one cause or both applied.
        boolean isHw = Utils.isHwCannotDrawOverlays(context);
        boolean isVersion6_0 = Utils.isVersionUpper60CannotDrawOverlays(context);
        // 华为或6.0系统不能显示时才上报
        if (isVersion6_0 || isHw) {
            JSONObject jo = new JSONObject();
            try {
                //华为
                jo.put(FULL_SCREEN_DISABLE_REASON_OF_HW, isHw);
                //6.0的系统
                jo.put(FULL_SCREEN_DISABLE_REASON_OF_VERSION_6_0, isVersion6_0);
                reportJson(context, FULL_SCREEN_DISABLE_REASON, jo);
            } catch (JSONException e) {
                LogHelper.e(TAG, " new json of report fullScreen disable status exception : " + e.toString());
            }
        }
    }
}
