/*
 * Declares the schema of tough_cache.db as an SQLiteOpenHelper with three tables: tbvc, cache and
 * appcache. Every CREATE statement uses IF NOT EXISTS, so onCreate is also the whole upgrade and
 * downgrade path. The nested interfaces hold the table and column names that both the SQL here and
 * the provider's callers use.
 */
package com.galvotor.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * tough_cache.db, served by PkxCacheProvider: tbvc (click), cache (cache) and appcache (preparse).
 */
public class ToughCacheSQLite extends SQLiteOpenHelper {

    /** database name */
    public static final String DATABASE_NAME = "tough_cache.db";

    /** database version */
    private static final int DATABASE_VERSION = 1;

    /**
     * A null handler makes SQLiteOpenHelper fall back to the framework's default corruption
     * handling, without the log line.
     */
    public ToughCacheSQLite(Context context) {
        this(context, null);
    }

    /**
     * The name and version are fixed here, so every instance opens the same file at version 1.
     */
    public ToughCacheSQLite(Context context, PkxDatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is autoincrement, so ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TbValidClick.TABLE_NAME + "("
                + TbValidClick.COLUMN_ID + " INTEGER primary key autoincrement,"
                + TbValidClick.COLUMN_PKG + " TEXT,"
                + TbValidClick.COLUMN_CLICK_TIME + " INTEGER,"
                + TbValidClick.COLUMN_DATA + " TEXT"
                + ");");

        // Each row holds a key, its data as TEXT and a ts in the same INTEGER form as the other
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TbCache.TABLE_NAME + "("
                + TbCache.COLUMN_ID + " INTEGER primary key autoincrement,"
                + TbCache.COLUMN_KEY + " TEXT,"
                + TbCache.COLUMN_DATA + " TEXT,"
                + TbCache.COLUMN_TS + " INTEGER"
                + ");");

        // Pre-parsed app links, the same layout as pool.db's td_parse.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TbAppCache.TABLE_NAME + "("
                + TbAppCache.COLUMN_ID + " INTEGER primary key autoincrement,"
                + TbAppCache.COLUMN_URL + " TEXT,"
                + TbAppCache.COLUMN_PKG + " TEXT,"
                + TbAppCache.COLUMN_PURL + " TEXT,"
                + TbAppCache.COLUMN_TYPE + " INTEGER,"
                + TbAppCache.COLUMN_TS + " INTEGER"
                + ");");
    }

    /**
     * IF NOT EXISTS makes this add only missing tables; existing tables keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so a file left at a higher version would fail
     * to open. Rerunning onCreate keeps that file and its rows instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** Click records: one row per clicked ad package, with the click time and the ad as JSON. */
    public interface TbValidClick extends BaseColumns {
        String TABLE_NAME = "tbvc";

        /**
         * _ID is "_id", the name that Android cursor adapters look for.
         */
        String COLUMN_ID = _ID;

        String COLUMN_PKG = "pkg";

        /** System.currentTimeMillis() of the click. */
        String COLUMN_CLICK_TIME = "ctime";

        /** ToolDataWrapper.toJson(...).toString(). */
        String COLUMN_DATA = "data";
    }

    /**
     * Key and data rows with a timestamp, created by the same onCreate as the other tables.
     */
    public interface TbCache extends BaseColumns {
        String TABLE_NAME = "cache";

        String COLUMN_ID = _ID;

        String COLUMN_KEY = "key";

        String COLUMN_DATA = "data";

        String COLUMN_TS = "ts";
    }

    public interface TbAppCache extends BaseColumns {
        String TABLE_NAME = "appcache";

        String COLUMN_ID = _ID;

        String COLUMN_URL = "_url";

        String COLUMN_PKG = "pkg";

        String COLUMN_PURL = "p_url";

        String COLUMN_TYPE = "type";

        String COLUMN_TS = "ts";
    }
}
