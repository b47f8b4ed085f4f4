package com.galvotor.stats;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughThreadPool;

/**
 * Stores stats events, one row per event, in the provider's srecord table (tough_ts.db). The
 * write runs on ToughThreadPool, so a caller on the main thread never touches the database.
 */
public class ToolStatsCore {

    private static final String TAG = "ToolStatsCore";

    private static volatile ToolStatsCore sInstance;

    /**
     * "prod", "dev" or "test", as PkxAudience.setEnvironment passes to every module. Events are
     * stored the same way in every environment; outside prod each one is also logged.
     */
    private static volatile String sEnvironment = "prod";

    private final Context mContext;

    private ToolStatsCore(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static ToolStatsCore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ToolStatsCore.class) {
                if (sInstance == null) {
                    sInstance = new ToolStatsCore(context);
                }
            }
        }
        return sInstance;
    }

    public static void setEnvironment(String environment) {
        sEnvironment = environment;
    }

    /**
     * @param stype    the channel: "behavior", "ipl_ua" or the ad's stype
     * @param content  the event, a JSON string
     * @param priority 0 for events tied to an ad (clicks, shows), 1 for behaviour events; it is
     *                 only logged, since every event is stored at once
     */
    public void reportEvent(final String stype, final String content, final int priority) {
        if (TextUtils.isEmpty(stype) || TextUtils.isEmpty(content)) {
            LogHelper.w(TAG, "Drop event without stype or content: " + stype);
            return;
        }
        if (!"prod".equals(sEnvironment)) {
            LogHelper.d(TAG, "[" + sEnvironment + "] " + stype + " p" + priority + ": " + content);
        }
        final long ts = System.currentTimeMillis();
        ToughThreadPool.executeRunnable(new Runnable() {
            @Override
            public void run() {
                insertRecord(ts, stype, content);
            }
        });
    }

    private void insertRecord(long ts, String stype, String content) {
        ContentValues values = new ContentValues();
        values.put(ToolStatsDbHelper.StatsCache.COLUMN_TS, ts);
        values.put(ToolStatsDbHelper.StatsCache.COLUMN_LICENSE,
                ToughLicenseManager.getInstance(mContext).getLicense());
        values.put(ToolStatsDbHelper.StatsCache.COLUMN_STYPE, stype);
        values.put(ToolStatsDbHelper.StatsCache.COLUMN_CONTENT, content);
        try {
            Uri uri = PkxCacheProvider.getUriByType(mContext, PkxCacheProvider.RECORD);
            if (mContext.getContentResolver().insert(uri, values) == null) {
                LogHelper.w(TAG, "Record not stored: " + stype);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "Record not stored: " + stype, e);
        }
    }
}
