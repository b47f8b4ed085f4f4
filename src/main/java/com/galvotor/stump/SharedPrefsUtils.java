package com.galvotor.stump;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings, mostly written by the strategy pull, in one preferences file. Per-sid values
 * are keyed "name_sid".
 */
public class SharedPrefsUtils {

    private static final String PREFS_FILE = "pkx_shared_prefs";
    /** Wait time of a channel when the strategy gave none. */
    private static final int DEFAULT_WAIT_TIME = 2000;
    /** Pull interval in minutes when the strategy gave none (the server's minimum is 30). */
    private static final int DEFAULT_PRIO_TIME_MINUTES = 30;
    /** A load within this time of the previous one is refused as too frequent. */
    private static final long MIN_LOAD_INTERVAL = 1000;
    private static final String FILL_STATE = "fill_state";

    private static SharedPrefsUtils sInstance;
    private final SharedPreferences mPrefs;
    /** The promo lists' last-modified times, kept as long as the lists themselves: in memory. */
    private final Map<Integer, Long> mDataLsServerTime = new ConcurrentHashMap<>();

    private SharedPrefsUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPrefsUtils(context);
        }
        return sInstance;
    }

    private static String key(String name, int sid) {
        return name + "_" + sid;
    }

    private int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        SharedPreferencesCompat.apply(mPrefs.edit().putInt(key, value));
    }

    private long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    private void putLong(String key, long value) {
        SharedPreferencesCompat.apply(mPrefs.edit().putLong(key, value));
    }

    private String getString(String key) {
        return mPrefs.getString(key, "");
    }

    private void putString(String key, String value) {
        SharedPreferencesCompat.apply(mPrefs.edit().putString(key, value));
    }

    private boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferencesCompat.apply(mPrefs.edit().putBoolean(key, value));
    }

    /** Wait times are keyed by the channel's name in the strategy's "wt" object. */
    private void setWaitTime(String channel, int sid, int ms) {
        putInt(key("wt_" + channel, sid), ms);
    }

    private int getWaitTime(String channel, int sid) {
        return getInt(key("wt_" + channel, sid), DEFAULT_WAIT_TIME);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ---- strategy pull timing ----

    public long getPriorityClientPullTime() {
        return getLong("prio_client_pull_time", 0);
    }

    public void resetPriorityClientPullTime() {
        putLong("prio_client_pull_time", System.currentTimeMillis());
    }

    public long getPriorityLsServerTime() {
        return getLong("prio_ls_server_time", 0);
    }

    public void resetPriorityServerPullTime(long lastModified) {
        putLong("prio_ls_server_time", lastModified);
    }

    /** Stores the pull interval in minutes, as the strategy sends it. */
    public void setPrioTime(int minutes) {
        putInt("prio_time", minutes);
    }

    /** The pull interval in milliseconds. */
    public long getPrioTime() {
        return getInt("prio_time", DEFAULT_PRIO_TIME_MINUTES) * 60L * 1000L;
    }

    public long getDataLsServerTime(int sid) {
        Long lastModified = mDataLsServerTime.get(sid);
        return lastModified == null ? 0 : lastModified;
    }

    public void setDataLsServerTime(int sid, long lastModified) {
        mDataLsServerTime.put(sid, lastModified);
    }

    // ---- per-sid wait times (ms) ----

    public void setDLWaitTime(int sid, int ms) {
        setWaitTime("download", sid, ms);
    }

    public void setFBWaitTime(int sid, int ms) {
        setWaitTime("facebook", sid, ms);
    }

    public void setOLWaitTime(int sid, int ms) {
        setWaitTime("online", sid, ms);
    }

    public void setAMWaitTime(int sid, int ms) {
        setWaitTime("admob", sid, ms);
    }

    public void setDLHWaitTime(int sid, int ms) {
        setWaitTime("dlh", sid, ms);
    }

    public void setAM1WaitTime(int sid, int ms) {
        setWaitTime("admob1", sid, ms);
    }

    public void setAMBWaitTime(int sid, int ms) {
        setWaitTime("admobb", sid, ms);
    }

    public void setPNBWaitTime(int sid, int ms) {
        setWaitTime("isb", sid, ms);
    }

    public void setAvocWaitTime(int sid, int ms) {
        setWaitTime("avoc", sid, ms);
    }

    public void setFB1WaitTime(int sid, int ms) {
        setWaitTime("facebook1", sid, ms);
    }

    public void setADXWaitTime(int sid, int ms) {
        setWaitTime("adx", sid, ms);
    }

    public void setAMISWaitTime(int sid, int ms) {
        setWaitTime("admobis", sid, ms);
    }

    public void setALISWaitTime(int sid, int ms) {
        setWaitTime("alis", sid, ms);
    }

    public void setIsISWaitTime(int sid, int ms) {
        setWaitTime("isis", sid, ms);
    }

    public void setOguryWaitTime(int sid, int ms) {
        setWaitTime("ogury", sid, ms);
    }

    public void setFBISWaitTime(int sid, int ms) {
        setWaitTime("fbis", sid, ms);
    }

    public void setAdxISWaitTime(int sid, int ms) {
        setWaitTime("adxis", sid, ms);
    }

    /** The "bufv" channel's wait time; getBuISWaitTime reads the same key. */
    public void setBufvWaitTime(int sid, int ms) {
        setWaitTime("bufv", sid, ms);
    }

    public int getBuISWaitTime(int sid) {
        return getWaitTime("bufv", sid);
    }

    public void setGdtISWaitTime(int sid, int ms) {
        setWaitTime("gdtis", sid, ms);
    }

    public int getGdtISWaitTime(int sid) {
        return getWaitTime("gdtis", sid);
    }

    public int getBubWaitTime(int sid) {
        return getWaitTime("bub", sid);
    }

    // ---- strategy values ----

    /** The channel priority of a sid, e.g. "bufv#gdtis"; "" when none was stored. */
    public void setPriority(int sid, String priority) {
        putString(key("priority", sid), priority);
    }

    public String getPriority(int sid) {
        return getString(key("priority", sid));
    }

    /** Report floor; Log.DEBUG, as the strategy's default, when none was stored. */
    public void setLogPriority(int logPriority) {
        putInt("log_priority", logPriority);
    }

    public int getLogPriority() {
        return getInt("log_priority", Log.DEBUG);
    }

    public void setFacebookCacheTime(int time) {
        putInt("facebook_cache_time", time);
    }

    public void setDlDlhPKRequest(String pk) {
        putString("dl_dlh_pk", pk);
    }

    public String getDlDlhPKRequest() {
        return getString("dl_dlh_pk");
    }

    public void setLocation(String location) {
        putString("location", location);
    }

    public String getLocation() {
        return getString("location");
    }

    /** The strategy's flags default to true when absent. */
    public void setSus(boolean sus) {
        putBoolean("is_sus", sus);
    }

    public boolean isSus() {
        return getBoolean("is_sus", true);
    }

    public void setItwd(boolean itwd) {
        putBoolean("itwd", itwd);
    }

    public void setItwdp(boolean itwdp) {
        putBoolean("itwdp", itwdp);
    }

    /** The strategy's browser list as JSON array text, "" when none was stored. */
    public void setPriorityBrowsers(String browsers) {
        putString("priority_browsers", browsers);
    }

    public String getPriorityBrowsers() {
        return getString("priority_browsers");
    }

    public void setFBFakeInstaller(String fbfi) {
        putString("fb_fake_installer", fbfi);
    }

    public void setFBCSwitch(int fbc) {
        putInt("fbc_switch", fbc);
    }

    public void setAnalysisSwitch(int analysisSwitch) {
        putInt("analysis_switch", analysisSwitch);
    }

    public void setDirGPSwitch(int gpSwitch) {
        putInt("dir_gp_switch", gpSwitch);
    }

    public void setMaxPullTime(int maxPullTime) {
        putInt("max_pull_time", maxPullTime);
    }

    public void setCallLimit(int sid, String limit) {
        putString(key("call_limit", sid), limit);
    }

    public void setGSwitchAdConfig(String config) {
        putString("gswitch_ad_config", config);
    }

    public void setRaterConfig(String config) {
        putString("rater_config", config);
    }

    public String getRaterConfig() {
        return getString("rater_config");
    }

    public void setAdmobbConfig(String config) {
        putString("admobb_config", config);
    }

    public void setGSwitchHybridConfig(String config) {
        putString("gswitch_hybrid_config", config);
    }

    public String getGSwitchHybridConfig() {
        return getString("gswitch_hybrid_config");
    }

    public void setProtectConfig(String config) {
        putString("protect_config", config);
    }

    public String getProtectConfig() {
        return getString("protect_config");
    }

    public void setMediationConfig(String config) {
        putString("mediation_config", config);
    }

    public String getMediationConfig() {
        return getString("mediation_config");
    }

    // ---- game ad call limit and load/fill gates ----

    /** The app-wide number of game ad loads allowed per day; 0 means no limit. */
    public void setGameADLimit(int limit) {
        putInt("game_ad_limit", limit);
    }

    public boolean canGameAdShow() {
        int limit = getInt("game_ad_limit", 0);
        return limit <= 0 || !today().equals(getString("game_ad_day")) || getInt("game_ad_count", 0) < limit;
    }

    /** False while the previous load is more recent than MIN_LOAD_INTERVAL. */
    public boolean isLoadNormal() {
        long elapsed = System.currentTimeMillis() - getLong("last_load_time", 0);
        return elapsed < 0 || elapsed >= MIN_LOAD_INTERVAL;
    }

    /** Records a dispatched load: its time and today's load count. */
    public void resetLoadNormal() {
        String day = today();
        int count = day.equals(getString("game_ad_day")) ? getInt("game_ad_count", 0) : 0;
        SharedPreferencesCompat.apply(mPrefs.edit().putLong("last_load_time", System.currentTimeMillis())
                .putString("game_ad_day", day).putInt("game_ad_count", count + 1));
    }

    /** 0 is the normal fill state. */
    public int getFillState(int pid) {
        return getInt(key(FILL_STATE, pid), 0);
    }

    /** Returns every placement's fill state to normal. */
    public void resetFillNormal() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String k : mPrefs.getAll().keySet()) {
            if (k.startsWith(FILL_STATE + "_")) {
                editor.remove(k);
            }
        }
        SharedPreferencesCompat.apply(editor);
    }

    /** -1 when no idle placement was stored. */
    public int getIdlePid() {
        return getInt("idle_pid", -1);
    }

    public int getFullScreenAdPid() {
        return getInt("full_screen_ad_pid", 0);
    }

    public boolean getIsRefresh() {
        return getBoolean("is_refresh", true);
    }

    // ---- user and app times ----

    /** A user counts as organic until told otherwise. */
    public void setIsOrganicUser(boolean organic) {
        putBoolean("is_organic_user", organic);
    }

    public boolean getIsOrganicUser() {
        return getBoolean("is_organic_user", true);
    }

    public long getFirstStartAppTime() {
        return getLong("first_start_app_time", 0);
    }

    public void setFirstStartAppTime(long time) {
        putLong("first_start_app_time", time);
    }

    public long getStartAppTime() {
        return getLong("start_app_time", 0);
    }

    public void setStartAppTime(long time) {
        putLong("start_app_time", time);
    }

    public long getLastShowTime(int pid) {
        return getLong(key("last_show_time", pid), 0);
    }

    public void setLastShowTime(int pid, long time) {
        putLong(key("last_show_time", pid), time);
    }

    /** The first time the IPL SDK was initialised; the first call stores the current time. */
    public long getIPLSDKInitTime() {
        long time = getLong("ipl_sdk_init_time", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            putLong("ipl_sdk_init_time", time);
        }
        return time;
    }
}
