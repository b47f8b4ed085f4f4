package com.galvotor.stats;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.galvotor.stump.LogHelper;

/**
 * Handed to the provider's SQLiteOpenHelpers: logs the corrupt file, then lets the framework's
 * default handler delete it, so the next open recreates the tables.
 */
public class PkxDatabaseErrorHandler implements DatabaseErrorHandler {

    private static final String TAG = "PkxDatabaseErrorHandler";

    private final DefaultDatabaseErrorHandler mDefaultHandler = new DefaultDatabaseErrorHandler();

    public PkxDatabaseErrorHandler() {
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        LogHelper.w(TAG, "Database corrupted: " + (dbObj == null ? null : dbObj.getPath()));
        mDefaultHandler.onCorruption(dbObj);
    }
}
