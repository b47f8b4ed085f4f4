package com.weldedex.unware;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPreferencesCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the traffic configs handed over by WeldeDexAudience and answers per-pid lookups.
 * The hybrid and protect configs are kept in memory, the others in the "unware_data_pipe" prefs.
 * An empty or malformed config keeps the previous one.
 * <p>
 * hybrid config: a JSON array of {"sid", "switch", "user_type", "order", "v_sid"}, where "order" is
 * an array of slot names (e.g. ["bui", "gv", "n"]).<br>
 * protect config: a JSON array of {"sid", "org": {...}, "non": {...}}, each user-type object holding
 * "switch", "new", "old" and "interval" (times in seconds).
 */
public class DataPipeMgr {

    private static final String TAG = "DataPipeMgr";

    private static final String PREFS_FILE = "unware_data_pipe";
    private static final String KEY_FULL_SCREEN_CONFIG = "full_screen_config";
    private static final String KEY_MEDIATION_CONFIG = "mediation_config";
    private static final String KEY_APP_INSTALL_TIME = "app_install_time";

    /** Parsed configs keyed by String.valueOf(sid); null until parsed. */
    private static volatile JSONObject sHybrid;
    private static volatile JSONObject sProtect;

    private DataPipeMgr() {
    }

    public static void parseHybridDataPipe(Context context, String config) {
        JSONObject bySid = indexBySid(config);
        if (bySid != null) {
            sHybrid = bySid;
        }
    }

    public static void parseProtectDataPipe(Context context, String config) {
        JSONObject bySid = indexBySid(config);
        if (bySid != null) {
            sProtect = bySid;
        }
    }

    /**
     * Keeps the full-screen traffic groups (the gSwitch "ad_config" object).
     */
    public static void parseFullScreenDataPipe(Context context, String config) {
        if (isJson(config)) {
            save(context, KEY_FULL_SCREEN_CONFIG, config);
        }
    }

    public static void parseMediationConfig(Context context, String config) {
        if (isJson(config)) {
            save(context, KEY_MEDIATION_CONFIG, config);
        }
    }

    /**
     * Stores the package's first install time once; later calls keep it.
     */
    public static void setAppInstallTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (sp.getLong(KEY_APP_INSTALL_TIME, 0) > 0) {
            return;
        }
        long installTime;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installTime = 0;
        }
        if (installTime <= 0) {
            installTime = System.currentTimeMillis();
        }
        SharedPreferencesCompat.apply(sp.edit().putLong(KEY_APP_INSTALL_TIME, installTime));
    }

    /** 0 (off) when the pid has no hybrid entry. */
    public static int getHybridSwitch(Context context, int pid) {
        JSONObject entry = hybrid(pid);
        return entry == null ? 0 : entry.optInt("switch", 0);
    }

    /** 0 none, 1 organic users only, 2 non-organic users only. */
    public static int getHybridUserType(Context context, int pid) {
        JSONObject entry = hybrid(pid);
        return entry == null ? 0 : entry.optInt("user_type", 0);
    }

    /** Never empty: a pid without an order gets {""}. */
    public static String[] getHybridOrder(Context context, int pid) {
        JSONObject entry = hybrid(pid);
        String[] order = null;
        if (entry != null) {
            JSONArray array = entry.optJSONArray("order");
            if (array != null) {
                order = new String[array.length()];
                for (int i = 0; i < order.length; i++) {
                    order[i] = array.optString(i).trim();
                }
            }
        }
        return order == null || order.length == 0 ? new String[]{""} : order;
    }

    /** The video sid used by the hybrid "v" slots; 0 when none. */
    public static int getVSid(Context context, int pid) {
        JSONObject entry = hybrid(pid);
        return entry == null ? 0 : entry.optInt("v_sid", 0);
    }

    /** 0 blocks, 1 applies the new-user and old-user windows; 1 when there is no entry. */
    public static int getProtectSwitch(Context context, int pid, String type) {
        return protect(pid, type, "switch", 1);
    }

    /** Seconds after the first app start during which ads are held back; 0 means none. */
    public static int getProtectNewTime(Context context, int pid, String type) {
        return protect(pid, type, "new", 0);
    }

    /** Seconds after the latest app start during which ads are held back; 0 means none. */
    public static int getProtectOldTime(Context context, int pid, String type) {
        return protect(pid, type, "old", 0);
    }

    /** Minimum seconds between two shows; 0 means none. */
    public static int getProtectIntervalTime(Context context, int pid, String type) {
        return protect(pid, type, "interval", 0);
    }

    private static JSONObject hybrid(int pid) {
        return sHybrid == null ? null : sHybrid.optJSONObject(String.valueOf(pid));
    }

    private static int protect(int pid, String type, String name, int def) {
        JSONObject entry = sProtect == null ? null : sProtect.optJSONObject(String.valueOf(pid));
        JSONObject byType = entry == null ? null : entry.optJSONObject(type);
        return byType == null ? def : byType.optInt(name, def);
    }

    /** Turns an array of entries with "sid" into an object keyed by sid; null if not valid. */
    private static JSONObject indexBySid(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(config);
            JSONObject bySid = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry != null && entry.has("sid")) {
                    bySid.put(String.valueOf(entry.optInt("sid")), entry);
                }
            }
            return bySid;
        } catch (JSONException e) {
            LogHelper.w(TAG, "bad config: " + config, e);
            return null;
        }
    }

    private static boolean isJson(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            new JSONObject(config);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(config);
                return true;
            } catch (JSONException e2) {
                LogHelper.w(TAG, "bad config: " + config, e2);
                return false;
            }
        }
    }

    private static void save(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferencesCompat.apply(sp.edit().putString(key, value));
    }
}
