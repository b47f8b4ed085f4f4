package com.galvotor.stump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stats.ToughCacheSQLite.TbValidClick;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Valid clicks (those that sent the user to the store or a browser), one row per package in table
 * tbvc of tough_cache.db through PkxCacheProvider. An install of that package is then reported
 * with the stored ad.
 */
public class ToolCacheManager {

    private static final String TAG = "ToolCacheManager";

    private static final String WHERE_PKG = TbValidClick.COLUMN_PKG + "=?";

    private static ToolCacheManager sInstance;

    /** Only logged: the records are local, so no environment changes where they are kept. */
    private static volatile String sEnvironment = "prod";

    private final Context mContext;

    private ToolCacheManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ToolCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolCacheManager(context);
        }
        return sInstance;
    }

    public static void setEnvironment(String env) {
        sEnvironment = env;
    }

    private Uri clickUri() {
        return PkxCacheProvider.getUriByType(mContext, PkxCacheProvider.CLICK);
    }

    /**
     * Stores the click time (now) and the ad of the wrapper's package, replacing an earlier record.
     */
    public void updateOrInsertValidClickTime(ToolDataWrapper report) {
        if (report == null || TextUtils.isEmpty(report.getPkgName())) {
            return;
        }
        String pkg = report.getPkgName();
        try {
            ContentValues values = new ContentValues();
            values.put(TbValidClick.COLUMN_PKG, pkg);
            values.put(TbValidClick.COLUMN_CLICK_TIME, System.currentTimeMillis());
            values.put(TbValidClick.COLUMN_DATA, ToolDataWrapper.toJson(report).toString());
            ContentResolver resolver = mContext.getContentResolver();
            int count = resolver.update(clickUri(), values, WHERE_PKG, new String[]{pkg});
            if (count <= 0) {
                resolver.insert(clickUri(), values);
            }
            LogHelper.d(TAG, "valid click saved: " + pkg + " env=" + sEnvironment);
        } catch (Exception e) {
            LogHelper.e(TAG, "save valid click error", e);
        }
    }

    /**
     * The stored ads of the package's valid clicks; empty when none. Records whose ad cannot be
     * restored are skipped.
     */
    public List<ToolDataWrapper> getValidClickTimeRecord(String pkg) {
        List<ToolDataWrapper> list = new ArrayList<>();
        if (TextUtils.isEmpty(pkg)) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(clickUri(),
                    new String[]{TbValidClick.COLUMN_DATA}, WHERE_PKG, new String[]{pkg},
                    TbValidClick.COLUMN_CLICK_TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                try {
                    ToolDataWrapper wrapper = ToolDataWrapper.fromJson(new JSONObject(data));
                    if (wrapper != null) {
                        list.add(wrapper);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "bad valid click record of " + pkg, e);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "query valid click error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void removeValidClickRecord(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        try {
            mContext.getContentResolver().delete(clickUri(), WHERE_PKG, new String[]{pkg});
        } catch (Exception e) {
            LogHelper.e(TAG, "remove valid click error", e);
        }
    }
}
