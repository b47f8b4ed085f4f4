/*
 * Defines the SQLite schema for two tables: stats records with an integer ts, text fields and blob
 * content, and behavior records with log id, ad id, package and show and click times. Every
 * create, upgrade or downgrade runs the same IF NOT EXISTS statements, so missing tables are added
 * while existing tables keep their columns and rows.
 */
package com.galvotor.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class ToolStatsDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 3;

	public static final String DATABASE_NAME = "tough_ts.db";

	public ToolStatsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The handler is passed to SQLiteOpenHelper, which calls it when it detects a corrupt database
	 * file.
	 */
	public ToolStatsDbHelper(Context context, PkxDatabaseErrorHandler errorHandler) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String SQL_CREATE_STATS_TABLE = "CREATE TABLE IF NOT EXISTS " + StatsCache.TABLE_NAME + "("
				+ StatsCache.COLUMN_ID + " INTEGER primary key autoincrement," + StatsCache.COLUMN_TS + " INTEGER,"
				+ StatsCache.COLUMN_LICENSE + " TEXT," + StatsCache.COLUMN_CHILD + " TEXT," + StatsCache.COLUMN_STYPE
				+ " TEXT," + StatsCache.COLUMN_CONTENT + " BLOB);";

		final String SQL_CREATE_BEHAVIOR_TABLE = "CREATE TABLE IF NOT EXISTS " + Behavior.TABLE_NAME + "("
				+ Behavior.COLUMN_ID + " INTEGER primary key autoincrement," + Behavior.COLUMN_LOGID + " INTEGER,"
				+ Behavior.COLUMN_ADID + " INTEGER," + Behavior.COLUMN_PKG + " TEXT," + Behavior.COLUMN_SHOW_TS
				+ " INTEGER," + Behavior.COLUMN_CLICK_TS + " INTEGER);";

		db.execSQL(SQL_CREATE_STATS_TABLE);
		db.execSQL(SQL_CREATE_BEHAVIOR_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old tables are never altered, so a newly added column must come with its own ALTER or a
		// drop.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding stops SQLiteOpenHelper's default downgrade, which throws; the existing tables
		// stay as they are.
		onCreate(db);
	}

	public interface StatsCache extends BaseColumns {
		String TABLE_NAME = "srecord";

		/**
		 * _ID resolves to "_id", the key column name Android cursor adapters expect.
		 */
		String COLUMN_ID = _ID;
		String COLUMN_TS = "ts";
		String COLUMN_LICENSE = "ls";
		String COLUMN_CHILD = "child";
		String COLUMN_STYPE = "stype";
		String COLUMN_CONTENT = "content";
	}

	public interface Behavior extends BaseColumns {
		String TABLE_NAME = "brecord";

		String COLUMN_ID = _ID;
		String COLUMN_LOGID = "logid";
		String COLUMN_ADID = "adid";
		String COLUMN_PKG = "pkg";
		String COLUMN_SHOW_TS = "show_ts";
		String COLUMN_CLICK_TS = "click_ts";

	}

}
