/*
 * Persists ad display limits and user flags in one private SharedPreferences file, through static
 * getter and setter pairs that open the file by name on each call. The class itself holds no
 * state, so that file is the only thing its callers share. The three switches default to true and
 * the organic flag defaults to true. Every time, count and index defaults to 0 when it was never
 * written. Time setters take no value and always stamp System.currentTimeMillis() at the moment of
 * the call. The interstitial and pop counters are also advanced here over a rolling 24-hour window
 * that pairs a begin time with a count, while the other counters are only stored, so any windowing
 * for them is left to callers.
 */
package com.weldedex.unware;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotor.stump.SharedPreferencesCompat;

/**
 * Static-only holder. Every method calls getSharedPreferences on the Context it is given, so a
 * null Context ends in a NullPointerException rather than a default value.
 */
public class LimitConfigMgr {

    private static final String TAG = "LimitConfigMgr";

    /**
     * Name of the file every method opens in MODE_PRIVATE. Changing it would make every value
     * stored so far read back as its default.
     */
    private static final String PREFS_FILE = "unware_sfs_limit_config";
    /**
     * The three switch keys are separate entries in the same file, so setting one never changes
     * the others.
     */
    private static final String KEY_FS_SWITCH = "key_fs_switch";
    private static final String KEY_EX_SWITCH = "key_ex_switch";
    private static final String KEY_SP_SWITCH = "key_sp_switch";

    /**
     * The stored key string does not match the constant's name. Lookups use only the string, so it
     * must stay as it is for a flag already saved on the device to be found.
     */
    private static final String KEY_IS_ORGANIC_USER = "key_is_instant_user";
    private static final String KEY_FULL_SCREEN_SHOW_TIME = "fs_show_time";
    private static final String KEY_FULL_SCREEN_SHOW_COUNT = "fs_show_count";
    private static final String KEY_FULL_SCREEN_BEGIN = "fs_begin";
    private static final String KEY_FIRST_ACTIVE_TIME = "first_active_time";
    private static final String KEY_LAST_EXIT_TIME = "last_exit_time";
    private static final String KEY_SPLASH_BEGIN = "sp_begin";
    private static final String KEY_SPLASH_SHOW_COUNT = "sp_show_count";
    /**
     * The notification time and index keys use a different prefix from the constant names. Only
     * the string value matters for lookup here as well.
     */
    private static final String KEY_NOTIFICATION_SHOW_TIME = "yo_show_time";
    private static final String KEY_NOTIFICATION_SHOW_INDEX = "yo_show_index";
    private static final String KEY_HYBRID_ORDER_INDEX = "hybrid_order_index";

    private static final String KEY_EXIT_SHOW_COUNT = "ex_show_count";
    private static final String KEY_EXIT_BEGIN = "ex_begin";

    private static final String KEY_FULL_SCREEN_GRID_SHOW_TIME = "fs_grid_show_time";
    private static final String KEY_SPLASH_GRID_SHOW_COUNT = "sp_grid_show_count";
    private static final String KEY_SPLASH_GRID_SHOW_TIME = "sp_grid_show_time";


    private static final String KEY_FULL_SCREEN_GRID_BEGIN = "fs_grid_begin";
    private static final String KEY_SPLASH_GRID_BEGIN = "sp_grid_begin";

    private static final String KEY_FULL_SCREEN_GRID_SHOW_COUNT = "fs_grid_show_count";

    private static final String KEY_IS_SHOW_COUNT = "is_show_count";
    private static final String KEY_IS_BEGIN = "is_begin";
    private static final String KEY_POP_SHOW_COUNT = "pop_show_count";
    private static final String KEY_POP_BEGIN = "pop_begin";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private LimitConfigMgr() {
    }

    /**
     * Stores the flag as given. The exit and splash switches below follow the same pattern with
     * their own keys.
     */
    public static void setFSSwitch(Context context, boolean canShowFS) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FS_SWITCH, canShowFS);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Returns true until false has been stored, so the full-screen switch is on for a fresh
     * install or after the file is cleared.
     */
    public static boolean getFSSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FS_SWITCH, true);
    }

    public static void setEXSwitch(Context context, boolean canShowEX) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_EX_SWITCH, canShowEX);
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean getEXSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to true, like the other two switches.
        return sp.getBoolean(KEY_EX_SWITCH, true);
    }

    public static void setSPSwitch(Context context, boolean canShowSP) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SP_SWITCH, canShowSP);
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean getSPSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_SP_SWITCH, true);
    }

    public static void setIsOrganicUser(Context context, boolean isOrganic) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_ORGANIC_USER, isOrganic);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Defaults to true, so a user counts as organic until marked otherwise, for example by
     * WeldeDexAudience.onNotOrganic.
     */
    public static boolean isOrganicUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_ORGANIC_USER, true);
    }

    /**
     * Returns 0 when no show was stamped, so now minus this value equals the whole epoch time in
     * milliseconds, which is larger than any real interval between shows.
     */
    public static long getFSLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_FULL_SCREEN_SHOW_TIME, 0);
    }

    /**
     * Always records the moment of the call rather than a passed-in time, so it has to run when
     * the show happens, not before or after.
     */
    public static void setFSLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_FULL_SCREEN_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Plain count, 0 when unset. Nothing in this class resets it when a day passes.
     */
    public static int getFSShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_FULL_SCREEN_SHOW_COUNT, 0);
    }

    /**
     * Stores the count exactly as given, with no bounds check, so incrementing and resetting this
     * counter are up to the caller.
     */
    public static void setFSShowCounts(Context context, int showCounts) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FULL_SCREEN_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Despite the name, the value is epoch milliseconds from System.currentTimeMillis(), not a
     * time within the day. A value of 0 means no window has begun.
     */
    public static long getFSBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_FULL_SCREEN_BEGIN, 0);
    }

    public static void setFSBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_FULL_SCREEN_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Returns 0 until setNOLastShowTime has run once.
     */
    public static long getNOLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_NOTIFICATION_SHOW_TIME, 0);
    }

    public static void setNOLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_NOTIFICATION_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stored as given and 0 when unset. No wrap-around is applied here, so callers must keep the
     * index in range for whatever ordering it points into.
     */
    public static int getHybridOrderIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_HYBRID_ORDER_INDEX, 0);
    }

    public static void setHybridOrderIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_HYBRID_ORDER_INDEX, index);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Same contract as the hybrid index: 0 when unset and stored without any bounds.
     */
    public static int getNOShowIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_NOTIFICATION_SHOW_INDEX, 0);
    }

    public static void setNOShowIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_NOTIFICATION_SHOW_INDEX, index);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Exit count kept apart from its begin time. Unlike the interstitial and pop counts, no method
     * here resets it after 24 hours.
     */
    public static int getEXShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_EXIT_SHOW_COUNT, 0);
    }

    public static void setEXShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_EXIT_SHOW_COUNT, count);
        SharedPreferencesCompat.apply(editor);
    }

    public static long getEXBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_EXIT_BEGIN, 0);
    }

    /**
     * Stamps the current time as epoch milliseconds. It overwrites any earlier value, so calling
     * it again restarts the exit window from now.
     */
    public static void setEXBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_EXIT_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Splash window start in epoch milliseconds, 0 when unset.
     */
    public static long getSPBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_SPLASH_BEGIN, 0);
    }

    public static void setSPBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_SPLASH_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static int getSPShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SPLASH_SHOW_COUNT, 0);
    }

    /**
     * Stores the splash count as given, with no reset of its own.
     */
    public static void setSPShowCounts(Context context, int spShowCounts) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SPLASH_SHOW_COUNT, spShowCounts);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 0 means not recorded yet. WeldeDexAudience.init uses that to write it only once.
     */
    public static long getFirstActiveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_FIRST_ACTIVE_TIME, 0);
    }

    /**
     * Overwrites any earlier value, so a second call would move the first-active time forward to
     * now.
     */
    public static void setFirstActiveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_FIRST_ACTIVE_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Returns 0 until an exit has been stamped by setLastExitTime.
     */
    public static long getLastExitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAST_EXIT_TIME, 0);
    }

    public static void setLastExitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LAST_EXIT_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The grid values use their own keys, apart from the plain full-screen and splash keys, so
     * updating a grid time or count never touches the non-grid ones.
     */
    public static void setFSGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_FULL_SCREEN_GRID_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static long getFSGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_FULL_SCREEN_GRID_SHOW_TIME, 0);
    }

    public static void setFSGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_FULL_SCREEN_GRID_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static long getFSGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_FULL_SCREEN_GRID_BEGIN, 0);
    }

    /**
     * Grid count, 0 when unset, with no automatic reset.
     */
    public static int getFSGridShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_FULL_SCREEN_GRID_SHOW_COUNT, 0);
    }

    public static void setFSGridShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FULL_SCREEN_GRID_SHOW_COUNT, count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Returns 0 until setSPGridLastShowTime has run.
     */
    public static long getSPGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_SPLASH_GRID_SHOW_TIME, 0);
    }

    public static void setSPGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_SPLASH_GRID_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }


    public static long getSPGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_SPLASH_GRID_BEGIN, 0);
    }

    /**
     * Stamps the current time as the start of the splash grid window.
     */
    public static void setSPGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_SPLASH_GRID_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static int getSPGridShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SPLASH_GRID_SHOW_COUNT, 0);
    }

    public static void setSPGridShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SPLASH_GRID_SHOW_COUNT, count);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Read by increaseInterstitialAdShowCounts to decide whether the current 24-hour window has
     * run out. A value of 0 always counts as run out.
     */
    public static long getISBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_IS_BEGIN, 0);
    }

    public static void setISBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_IS_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static int getISShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_IS_SHOW_COUNT, 0);
    }

    /**
     * Stores the count exactly as given. The windowed increment goes through
     * increaseInterstitialAdShowCounts below.
     */
    public static void setISShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_IS_SHOW_COUNT, count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Counts one show inside a rolling 24-hour window. Example: with no begin time stored, now
     * minus 0 exceeds the limit, so the begin time is set to now and the count becomes 1. Two
     * hours later the gap is 7,200,000 ms, so the count becomes the stored 1 plus 1, which is 2.
     * Twenty-five hours after the begin time the gap is 90,000,000 ms, so the window restarts and
     * the count returns to 1.
     */
    public static void increaseInterstitialAdShowCounts(Context context) {
        // Starts at 1 so that the expired-window branch writes 1 without reading the old count.
        int isShowCount = 1;
        long beginTime = getISBeginTimeOfDay(context);
        // The limit is 24*60*60*1000 = 86,400,000 ms, measured from the stored begin time rather
        // than from midnight. The comparison is strict, so a gap of exactly 86,400,000 ms still
        // falls in the old window. If the clock moved backward, the gap is negative and also stays
        // in the old window.
        if ((System.currentTimeMillis() - beginTime) > 24 * 60 * 60 * 1000L) {
            // Only this branch moves the begin time. Within a window it stays fixed at the first
            // show, so the window is not extended by later shows.
            setISBeginTimeOfDay(context);
        } else {
            // Still within the window, so the count becomes the stored count plus 1.
            isShowCount = getISShowCounts(context) + 1;
        }
        // Written on both branches, so each call ends with a count of at least 1.
        setISShowCounts(context, isShowCount);
    }

    /**
     * Pop window start in epoch milliseconds, 0 when unset, which increasePopAdShowCounts treats
     * as an expired window.
     */
    public static long getPopBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getLong(KEY_POP_BEGIN, 0);
    }

    public static void setPopBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_POP_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    public static int getPopShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_POP_SHOW_COUNT, 0);
    }

    /**
     * Stores the count as given. The windowed increment goes through increasePopAdShowCounts.
     */
    public static void setPopShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_POP_SHOW_COUNT, count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Same rolling-window logic as increaseInterstitialAdShowCounts, applied to the pop begin time
     * and count keys. The local name isShowCount holds the pop count here.
     */
    public static void increasePopAdShowCounts(Context context) {
        int isShowCount = 1;
        long beginTime = getPopBeginTimeOfDay(context);
        // Same strict 86,400,000 ms threshold: a longer gap, or a begin time of 0, starts a new
        // window at now.
        if ((System.currentTimeMillis() - beginTime) > 24 * 60 * 60 * 1000L) {
            setPopBeginTimeOfDay(context);
        } else {
            // Inside the window, the count becomes the stored pop count plus 1.
            isShowCount = getPopShowCounts(context) + 1;
        }
        // Written on both branches, so a fresh window always stores 1.
        setPopShowCounts(context, isShowCount);
    }
}
