/*
 * Keeps settings for a video SDK in one private SharedPreferences file: common HTTP parameters as
 * a JSON array string, a log priority, and one priority string per source id. prepareCommonParams
 * does its work on a pool thread. It first sets an init flag, then builds the parameters and saves
 * them. Each write catches and logs its own exceptions, so callers never see a failure, and
 * apply() persists to disk asynchronously.
 */
package com.galvotor.pith.policy;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotor.network.NameValuePair;
import com.galvotor.stump.HttpParamsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughThreadPool;

import java.util.List;

import org.json.JSONStringer;

public class VideoSDKSupport {
    private static final String VIDEO_COMMON_PREF = "video_pref_def";

    public static void prepareCommonParams(final Context context) {
        ToughThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    // The same file the savers use. This has its own try so a failure here still
                    // lets the params be saved.
                    context.getSharedPreferences(VideoSDKSupport.VIDEO_COMMON_PREF, Context.MODE_PRIVATE).edit().putInt("pkx_audience_init", 1).apply();
                } catch (Exception e) {
                    LogHelper.w("v_k", "key init error");
                }
                try {
                    // If building the parameters throws, nothing is saved and the stack trace is
                    // printed.
                    List<NameValuePair> paramPairs = HttpParamsHelper.commonParams(context, ToughLicenseManager.getInstance(context).getLicense());
                    saveCommonParamsForVideoSDK(context, paramPairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void saveCommonParamsForVideoSDK(Context context, List<NameValuePair> paramPairs) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(VIDEO_COMMON_PREF, Context.MODE_PRIVATE);
            JSONStringer stringer = new JSONStringer();
            // array() returns the same stringer, so stringer.toString() later yields the whole
            // array.
            JSONStringer array = stringer.array();
            // With String values, the pairs a=x and b=y give
            // [{"name":"a","value":"x"},{"name":"b","value":"y"}], and an empty list gives [].
            for (NameValuePair pair : paramPairs) {
                array.object().key("name").value(pair.getName()).key("value").value(pair.getValue()).endObject();
            }
            array.endArray();
            preferences.edit().putString("key_vsdk_params", stringer.toString()).apply();
        } catch (Exception e) {
            LogHelper.e("commonParams", "error in save common params:" + e.getMessage());
        }
    }

    public static void saveLogPriorityForVideoSDK(Context context, int logPriority) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(VIDEO_COMMON_PREF, Context.MODE_PRIVATE);
            preferences.edit().putInt("key_vsdk_log_pt", logPriority).apply();
        } catch (Exception e) {
            LogHelper.e("log priority", "error in save log priority:" + e.getMessage());
        }
    }

    public static void savePriorityForVideoSDK(Context context, int sourceId, String retval) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(VIDEO_COMMON_PREF, Context.MODE_PRIVATE);
            // Each source gets its own key, so sourceId 7 is stored under key_vsdk_sid_7, and a
            // later call for the same id overwrites it.
            sharedPreferences.edit().putString("key_vsdk_sid_" + sourceId, retval).apply();
        } catch (Exception e) {
            LogHelper.e("priority", "error in save priorities:" + e.getMessage());
        }
    }
}
