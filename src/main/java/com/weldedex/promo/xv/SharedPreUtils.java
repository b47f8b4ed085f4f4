/*
 * Persists promotion display settings and counters in one private SharedPreferences file, grouped
 * into an "is" set, a no-ad variant of it, and a "video" set. setDLConfig takes a JSON object and
 * fans its fields out to the individual setters. Callers read the settings back and maintain show
 * counters and last-show timestamps through the paired getters and setters. Every getter reads
 * straight from the file with a default of 0, so an unset key and a stored zero look the same.
 * Each write goes through a per-type helper that edits and applies a single key.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvotor.stump.SharedPreferencesCompat;

import org.json.JSONObject;

/**
 * SharedPreferences
 */
public class SharedPreUtils {

    /**
     * Name of the file that holds every key below; changing it leaves previously stored values
     * behind in the old file.
     */
    private static final String PREFS_FILE = "dl_ad_data";
    /**
     * Field names read inside each JSON group by setDLConfig, while "is", "video" and "is_no" name
     * the groups themselves.
     */
    private static final String JSON_KEY_INTERVAL = "interval";
    private static final String JSON_KEY_SHOW_TIMES = "show_times";
    private static final String JSON_KEY_SID = "sid";
    private static final String JSON_KEY_SWITCH = "switch";
    private static final String JSON_KEY_NEW = "new";
    private static final String JSON_KEY_IS_NO = "is_no";
    private static final String JSON_KEY_VIDEO = "video";
    private static final String JSON_KEY_IS = "is";

    /**
     * Stored key names for the "is" group; renaming any of them makes existing data unreadable
     * under the new name.
     */
    private static final String KEY_DL_IS_SHOW_TOTAL = "key_dl_is_show_total";
    private static final String KEY_DL_IS_TIME_INTERVAL = "key_dl_is_time_interval";
    private static final String KEY_DL_IS_SHOW_TIME = "key_dl_is_show_time";
    private static final String KEY_DL_IS_SHOW_NUM = "key_dl_is_show_num";
    private static final String KEY_DL_IS_NEW_USER = "key_dl_is_new_user";
    private static final String KEY_DL_IS_SWITCH = "key_dl_is_switch";
    private static final String KEY_DL_IS_SHOW_TIME_DAY = "key_dl_is_show_time_day";
    // not ad
    private static final String KEY_DL_IS_SHOW_TOTAL_NOAD = "key_dl_is_s_total_no";
    private static final String KEY_DL_IS_TIME_INTERVAL_NOAD = "key_dl_is_interval_no";
    private static final String KEY_DL_IS_SHOW_TIME_NOAD = "key_dl_is_s_time_no";
    private static final String KEY_DL_IS_SHOW_NUM_NOAD = "key_dl_is_s_num_no";
    private static final String KEY_DL_IS_SHOW_DAY_NOAD = "key_dl_is_s_day_no";
    private static final String KEY_DL_IS_NEW_USER_NOAD = "key_dl_is_new_no";
    private static final String KEY_DL_IS_SWITCH_NOAD = "key_dl_is_switch_no";

    /**
     * Stored key names for the video group, mirroring the "is" group's counters and settings.
     */
    private static final String KEY_DL_VD_SHOW_TOTAL = "key_dl_vd_show_total";
    private static final String KEY_DL_VD_TIME_INTERVAL = "key_dl_vd_time_interval";
    private static final String KEY_DL_VD_SHOW_TIME = "key_dl_vd_show_time";
    private static final String KEY_DL_VD_SHOW_NUM = "key_dl_vd_show_num";
    private static final String KEY_DL_VD_NEW_USER = "key_dl_vd_new_user";
    private static final String KEY_DL_VD_SWITCH = "key_dl_vd_switch";

    /**
     * Keys for the placement ids, which setDLConfig overwrites only when the incoming "sid" is
     * nonzero.
     */
    private static final String PID_DL_IS = "pid_dl_is";
    private static final String PID_DL_VD = "pid_dl_vd";

    /**
     * Defaults returned when a key was never written; all are 0, matching the literal 0 defaults
     * the other getters use.
     */
    private static final int KEY_DL_IS_SWITCH_DEF = 0;
    private static final int KEY_DL_IS_SHOW_TOTAL_DEF = 0;
    private static final int KEY_DL_IS_TIME_INTERVAL_DEF = 0;

    private static final int KEY_DL_VD_TIME_INTERVAL_DEF = 0;
    private static final int KEY_DL_VD_SWITCH_DEF = 0;
    private static final int KEY_DL_VD_SHOW_TOTAL_DEF = 0;


    /**
     * Opens the "dl_ad_data" file in MODE_PRIVATE on every access instead of caching the instance,
     * so each helper needs a Context.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Writes one int with a fresh editor and applies it through SharedPreferencesCompat, so the
     * several writes in setDLConfig are separate edits rather than one batch.
     */
    private static void setInt(Context context, String key, int val) {
        SharedPreferences pref = getSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putInt(key, val);
        SharedPreferencesCompat.apply(editor);
    }

    private static int getInt(Context context, String key, int defVal) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getInt(key, defVal);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences pref = getSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putString(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    private static String getString(Context context, String key, String defString) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString(key, defString);
    }

    private static void setLong(Context context, String key, long val) {
        SharedPreferences pref = getSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putLong(key, val);
        SharedPreferencesCompat.apply(editor);
    }

    private static long getLong(Context context, String key, long defVal) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getLong(key, defVal);
    }


    /**
     * Stores the config objects:
     * "is":{"sid", "new", "switch", "interval", "show_times"},
     * "video":{"sid", "new", "switch", "interval", "show_times"},
     * "is_no":{"new", "switch", "interval", "show_times"}
     * A "sid" of 0 keeps the stored pid.
     *
     * @param context context
     * @param dlConfig json
     */
    public static void setDLConfig(Context context, JSONObject dlConfig) {
        // optJSONObject yields null when the group is absent or not an object, so a missing group
        // leaves all its stored values untouched.
        JSONObject isObject = dlConfig.optJSONObject(JSON_KEY_IS);
        if (isObject != null) {
            // optInt returns 0 for a missing or non-numeric field, so a sid of 0 counts as no id
            // given and the stored pid is kept.
            int isSid = isObject.optInt(JSON_KEY_SID);
            if (isSid != 0) {
                SharedPreUtils.setDLIsPid(context, isSid);
            }
            // Unlike sid, these fields are written even when absent, because optInt gives 0:
            // {"is":{"switch":1}} stores switch 1 but resets new, interval and show_times to 0.
            SharedPreUtils.setDLIsNewUser(context, isObject.optInt(JSON_KEY_NEW));
            SharedPreUtils.setDLIsSwitch(context, isObject.optInt(JSON_KEY_SWITCH));
            SharedPreUtils.setDLIsTimeInterval(context, isObject.optInt(JSON_KEY_INTERVAL));
            SharedPreUtils.setDLIsShowTotal(context, isObject.optInt(JSON_KEY_SHOW_TIMES));
        }

        JSONObject videoObject = dlConfig.optJSONObject(JSON_KEY_VIDEO);
        if (videoObject != null) {
            // Same sid rule as the "is" group: a vdSid of 0 keeps the previously stored video pid.
            int vdSid = videoObject.optInt(JSON_KEY_SID);
            if (vdSid != 0) {
                SharedPreUtils.setDLVdPid(context, vdSid);
            }
            SharedPreUtils.setDLVdNewUser(context, videoObject.optInt(JSON_KEY_NEW));
            SharedPreUtils.setDLVdSwitch(context, videoObject.optInt(JSON_KEY_SWITCH));
            SharedPreUtils.setDLVdTimeInterval(context, videoObject.optInt(JSON_KEY_INTERVAL));
            SharedPreUtils.setDLVdShowTotal(context, videoObject.optInt(JSON_KEY_SHOW_TIMES));
        }

        // 无广告用户下载配置
        JSONObject isNoAdObject = dlConfig.optJSONObject(JSON_KEY_IS_NO);
        // This group carries no sid, and its new-user value goes through setDLIsNewUserNoAd, which
        // writes only while the stored value is still 0.
        if (isNoAdObject != null) {
            SharedPreUtils.setDLIsNewUserNoAd(context, isNoAdObject.optInt(JSON_KEY_NEW));
            SharedPreUtils.setDLIsSwitchNoAd(context, isNoAdObject.optInt(JSON_KEY_SWITCH));
            SharedPreUtils.setDLIsTimeIntervalNoAd(context, isNoAdObject.optInt(JSON_KEY_INTERVAL));
            SharedPreUtils.setDLIsShowTotalNoAd(context, isNoAdObject.optInt(JSON_KEY_SHOW_TIMES));

        }

    }

    public static int getDLIsNewUser(Context context) {
        return getInt(context, KEY_DL_IS_NEW_USER, 0);
    }

    public static void setDLIsNewUser(Context context, int num) {
        setInt(context, KEY_DL_IS_NEW_USER, num);
    }

    public static int getDLIsSwitch(Context context) {
        return getInt(context, KEY_DL_IS_SWITCH, KEY_DL_IS_SWITCH_DEF);
    }

    public static void setDLIsSwitch(Context context, int switchType) {
        setInt(context, KEY_DL_IS_SWITCH, switchType);
    }

    public static int getDLIsTimeInterval(Context context) {
        return getInt(context, KEY_DL_IS_TIME_INTERVAL, KEY_DL_IS_TIME_INTERVAL_DEF);
    }

    public static void setDLIsTimeInterval(Context context, int timeInterval) {
        setInt(context, KEY_DL_IS_TIME_INTERVAL, timeInterval);
    }

    /**
     * Returns the epoch milliseconds stamped by setDLIsShowTime, or 0 if it was never stamped.
     */
    public static long getDLIsShowTime(Context context) {
        return getLong(context, KEY_DL_IS_SHOW_TIME, 0);
    }

    public static void setDLIsShowTime(Context context) {
        // Takes no time argument; the stored value is always the wall-clock moment of this call.
        setLong(context, KEY_DL_IS_SHOW_TIME, System.currentTimeMillis());
    }

    public static int getDLIsShowTotal(Context context) {
        return getInt(context, KEY_DL_IS_SHOW_TOTAL, KEY_DL_IS_SHOW_TOTAL_DEF);
    }

    public static void setDLIsShowTotal(Context context, int showTotal) {
        setInt(context, KEY_DL_IS_SHOW_TOTAL, showTotal);
    }

    /**
     * The show count is never written by setDLConfig, so callers alone increment and reset it.
     */
    public static int getDLIsShowNum(Context context) {
        return getInt(context, KEY_DL_IS_SHOW_NUM, 0);
    }

    public static void setDLIsShowNum(Context context, int showNum) {
        setInt(context, KEY_DL_IS_SHOW_NUM, showNum);
    }
// 未使用广告用户 信息获取

    public static int getDLIsNewUserNoAd(Context context) {
        return getInt(context, KEY_DL_IS_NEW_USER_NOAD, 0);
    }

    public static void setDLIsNewUserNoAd(Context context, int num) {
        // Write-once guard: num is stored only while the current value is 0. Stored 0 with num 3
        // stores 3, a later num 5 leaves 3, and num 0 changes nothing either way.
        if (getInt(context, KEY_DL_IS_NEW_USER_NOAD, 0) == 0) {
            setInt(context, KEY_DL_IS_NEW_USER_NOAD, num);
        }
    }

    public static int getDLIsSwitchNoAd(Context context) {
        return getInt(context, KEY_DL_IS_SWITCH_NOAD, 0);
    }

    public static void setDLIsSwitchNoAd(Context context, int switchType) {
        setInt(context, KEY_DL_IS_SWITCH_NOAD, switchType);
    }

    public static int getDLIsTimeIntervalNoAd(Context context) {
        return getInt(context, KEY_DL_IS_TIME_INTERVAL_NOAD, 0);
    }

    public static void setDLIsTimeIntervalNoAd(Context context, int timeInterval) {
        setInt(context, KEY_DL_IS_TIME_INTERVAL_NOAD, timeInterval);
    }

    public static long getDLIsShowTimeNoAd(Context context) {
        return getLong(context, KEY_DL_IS_SHOW_TIME_NOAD, 0);
    }

    /**
     * The no-ad stamp lives under its own key, so its timing is independent of the "is" group's
     * stamp.
     */
    public static void setDLIsShowTimeNoAd(Context context) {
        setLong(context, KEY_DL_IS_SHOW_TIME_NOAD, System.currentTimeMillis());
    }

    public static int getDLIsShowTotalNoAd(Context context) {
        return getInt(context, KEY_DL_IS_SHOW_TOTAL_NOAD, 0);
    }

    public static void setDLIsShowTotalNoAd(Context context, int showTotal) {
        setInt(context, KEY_DL_IS_SHOW_TOTAL_NOAD, showTotal);
    }

    public static int getDLIsShowNumNoAd(Context context) {
        return getInt(context, KEY_DL_IS_SHOW_NUM_NOAD, 0);
    }

    public static void setDLIsShowNumNoAd(Context context, int showNum) {
        setInt(context, KEY_DL_IS_SHOW_NUM_NOAD, showNum);
    }

    /**
     * Stored as a plain int and never set by setDLConfig; callers decide what value goes here.
     */
    public static int getDLIsShowDayNoAd(Context context) {
        return getInt(context, KEY_DL_IS_SHOW_DAY_NOAD, 0);
    }

    public static void setDLIsShowDayNoAd(Context context, int day) {
        setInt(context, KEY_DL_IS_SHOW_DAY_NOAD, day);
    }

// 视频

    public static int getDLVdNewUser(Context context) {
        return getInt(context, KEY_DL_VD_NEW_USER, 0);
    }

    public static void setDLVdNewUser(Context context, int num) {
        setInt(context, KEY_DL_VD_NEW_USER, num);
    }

    public static int getDLVdSwitch(Context context) {
        return getInt(context, KEY_DL_VD_SWITCH, KEY_DL_VD_SWITCH_DEF);
    }

    public static void setDLVdSwitch(Context context, int switchType) {
        setInt(context, KEY_DL_VD_SWITCH, switchType);
    }

    public static int getDLVdTimeInterval(Context context) {
        return getInt(context, KEY_DL_VD_TIME_INTERVAL, KEY_DL_VD_TIME_INTERVAL_DEF);
    }

    public static void setDLVdTimeInterval(Context context, int timeInterval) {
        setInt(context, KEY_DL_VD_TIME_INTERVAL, timeInterval);
    }

    /**
     * Epoch milliseconds of the last video stamp, or 0 if setDLVdShowTime was never called.
     */
    public static long getDLVdShowTime(Context context) {
        return getLong(context, KEY_DL_VD_SHOW_TIME, 0);
    }

    public static void setDLVdShowTime(Context context) {
        setLong(context, KEY_DL_VD_SHOW_TIME, System.currentTimeMillis());
    }

    public static int getDLVdShowTotal(Context context) {
        return getInt(context, KEY_DL_VD_SHOW_TOTAL, KEY_DL_VD_SHOW_TOTAL_DEF);
    }

    public static void setDLVdShowTotal(Context context, int showTotal) {
        setInt(context, KEY_DL_VD_SHOW_TOTAL, showTotal);
    }

    public static int getDLVdShowNum(Context context) {
        return getInt(context, KEY_DL_VD_SHOW_NUM, 0);
    }

    public static void setDLVdShowNum(Context context, int showNum) {
        setInt(context, KEY_DL_VD_SHOW_NUM, showNum);
    }

    /**
     * Placement id for the "is" group; 0 means no nonzero sid has ever arrived through
     * setDLConfig.
     */
    public static int getDLIsPid(Context context) {
        return getInt(context, PID_DL_IS, 0);
    }

    public static void setDLIsPid(Context context, int isPid) {
        setInt(context, PID_DL_IS, isPid);
    }

    public static int getDLVdPid(Context context) {
        return getInt(context, PID_DL_VD, 0);
    }

    public static void setDLVdPid(Context context, int videoPid) {
        setInt(context, PID_DL_VD, videoPid);
    }


}
