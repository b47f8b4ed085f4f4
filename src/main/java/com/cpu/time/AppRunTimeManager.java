package com.cpu.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * Keeps the app's run time accumulated over all its processes in SharedPreferences: the stored total of the
 * earlier processes plus the time since init in this one. The total is saved whenever it is read.
 */
public class AppRunTimeManager {
    private static final String TAG = "AppRunTimeManager";

    private static final String PREFS_NAME = "app_run_time";
    private static final String KEY_TOTAL_RUN_TIME = "total_run_time";

    private static volatile AppRunTimeManager sInstance;

    private SharedPreferences mPrefs;
    private boolean mDebug;
    /** Run time of the earlier processes (and appended old time), in millis. */
    private long mBaseRunTime;
    /** elapsedRealtime when this process's session began (at init). */
    private long mSessionStart;

    private AppRunTimeManager() {
    }

    public static AppRunTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (AppRunTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new AppRunTimeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts this process's session once; later calls only update the debug flag.
     */
    public synchronized void init(Context context, boolean debug) {
        mDebug = debug;
        if (mPrefs != null) {
            return;
        }
        Context app = context.getApplicationContext();
        mPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mBaseRunTime = mPrefs.getLong(KEY_TOTAL_RUN_TIME, 0);
        mSessionStart = SystemClock.elapsedRealtime();
        if (mDebug) {
            Log.d(TAG, "init, stored run time " + mBaseRunTime + " ms");
        }
    }

    /**
     * Adds run time recorded elsewhere (e.g. by an older store) to the total; non-positive values add nothing.
     */
    public synchronized void appendOldAppRunTime(long oldRunTime) {
        if (oldRunTime > 0) {
            mBaseRunTime += oldRunTime;
        }
        save();
    }

    /**
     * Accumulated run time in millis, 0 before init.
     */
    public synchronized long getAppUsedTime() {
        if (mPrefs == null) {
            return 0;
        }
        return save();
    }

    private long currentTotal() {
        return mBaseRunTime + (SystemClock.elapsedRealtime() - mSessionStart);
    }

    private synchronized long save() {
        long total = currentTotal();
        mPrefs.edit().putLong(KEY_TOTAL_RUN_TIME, total).apply();
        if (mDebug) {
            Log.d(TAG, "run time " + total + " ms");
        }
        return total;
    }
}
