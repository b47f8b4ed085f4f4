/*
 * Defines the SQLite file "pool.db" at schema version 6 with two tables, td_parse and
 * preparse_cache, which have the same six columns. The column-name interfaces supply the
 * identifiers used both in the CREATE statements and by code that queries these tables. Creation,
 * upgrade and downgrade all run the same idempotent CREATE statements, so opening the file at any
 * stored version ends with both tables present.
 */
package com.galvotor.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class ToughSQLiteHelper extends SQLiteOpenHelper {

    /** database name */
    public static final String DATABASE_NAME = "pool.db";

    /** database version */
    private static final int DATABASE_VERSION = 6;

    public ToughSQLiteHelper(Context context) {
        // Passing null makes the framework use its default handling for a corrupt database.
        this(context, null);
    }

    public ToughSQLiteHelper(Context context, PkxDatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on an existing file without error, which the upgrade
        // and downgrade paths rely on; AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TdParse.TABLE_NAME + "("
                + TdParse.COLUMN_ID + " INTEGER primary key autoincrement,"
                + TdParse.COLUMN_URL + " TEXT,"
                + TdParse.COLUMN_PKG + " TEXT,"
                + TdParse.COLUMN_PURL + " TEXT,"
                + TdParse.COLUMN_TYPE + " INTEGER,"
                + TdParse.COLUMN_TS + " INTEGER"
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TbPreparseCache.TABLE_NAME + "("
                + TbPreparseCache.COLUMN_ID + " INTEGER primary key autoincrement,"
                + TbPreparseCache.COLUMN_URL + " TEXT,"
                + TbPreparseCache.COLUMN_PKG + " TEXT,"
                + TbPreparseCache.COLUMN_PURL + " TEXT,"
                + TbPreparseCache.COLUMN_TYPE + " INTEGER,"
                + TbPreparseCache.COLUMN_TS + " INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates tables that are missing; an existing table keeps its columns and rows, so a
        // schema change to a present table would not take effect here.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden because the framework's default downgrade throws, so opening a file from a
        // newer version would otherwise fail.
        onCreate(db);
    }

    public interface TdParse extends BaseColumns {
        String TABLE_NAME = "td_parse";

        /**
         * BaseColumns._ID resolves to "_id", the row-id name cursor-based adapters look for.
         */
        String COLUMN_ID = _ID;

        String COLUMN_URL = "_url";

        String COLUMN_PKG = "pkg";

        String COLUMN_PURL = "p_url";

        String COLUMN_TYPE = "type";

        String COLUMN_TS = "ts";
    }

    public interface TbPreparseCache extends BaseColumns {
        String TABLE_NAME = "preparse_cache";

        String COLUMN_ID = _ID;

        String COLUMN_URL = "_url";

        String COLUMN_PKG = "pkg";

        String COLUMN_PURL = "p_url";

        String COLUMN_TYPE = "type";

        String COLUMN_TS = "ts";
    }
}
