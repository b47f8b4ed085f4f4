/*
 * Serves a set of SQLite tables through content URIs under the authority made of the package name
 * plus .PkxCacheProvider, with the tables grouped into three databases reached through lazily
 * created helpers. onCreate builds a UriMatcher that turns a one-segment path into an integer
 * code. query, insert, update and delete then turn that code into a table name, a static lock and
 * a database, and run the SQLite call while holding the lock. Codes with no table are rejected
 * before any database is opened and return null or -1. getUriByType gives callers the URI for a
 * code, and fills the shared static URIs itself if the provider has not built them yet.
 */
package com.galvotor.stats;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.galvotor.stump.Utils;

public final class PkxCacheProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".PkxCacheProvider";
    private static final String SCHEME = "content://";

    /**
     * MIME types reported by getType, one per match code; a URI that matches no code gets
     * UNKNOWN_TYPE.
     */
    private static final String PARSE_TYPE = "vnd.android.cursor.dir/parse";
    private static final String CLICK_TYPE = "vnd.android.cursor.dir/click";
    private static final String CACHE_TYPE = "vnd.android.cursor.dir/cache";
    private static final String RECORD_TYPE = "vnd.android.cursor.dir/record";
    private static final String COIN_RECORD_TYPE = "vnd.android.cursor.dir/coinRecord";
    private static final String COIN_ITEM_TYPE = "vnd.android.cursor.dir/item";
    private static final String PREPARSE_TYPE = "vnd.android.cursor.dir/preparse";
    private static final String PREPARSE_CACHE_TYPE = "vnd.android.cursor.dir/preparseCache";
    private static final String BEHAVIOR_TYPE = "vnd.android.cursor.dir/behavior";
    private static final String NOTIFICATION_TYPE = "vnd.android.cursor.dir/notification";
    private static final String UNKNOWN_TYPE = "vnd.android.cursor.dir/unkown";

    /**
     * These codes double as the uriType values for getUriByType. 8 is unused, and query, insert,
     * update and delete reject anything above 11, so a code past 11 needs those four guards raised
     * too. They also reject the codes that have no table (coin record, coin item, notification).
     */
    public static final int PARSE = 1;
    public static final int CLICK = 2;
    public static final int CACHE = 3;
    public static final int RECORD = 4;
    public static final int COIN_RECORD = 5;
    public static final int COIN_ITEM = 6;
    public static final int PREPARSE = 7;
    public static final int PREPARSE_CACHE = 9;
    public static final int BEHAVIOR = 10;
    public static final int NOTIFICATION = 11;

    /**
     * Static and built only in onCreate, so getType and checkUriMatchCode rely on onCreate having
     * run first in this process.
     */
    private static UriMatcher sUriMatcher;
    /**
     * Shared static URIs, set by buildUriMatcher and, when still null, by getUriByType; both build
     * them from the same package name, so either order gives equal URIs.
     */
    private static Uri AUTHORITY_URI;
    private static Uri PARSE_AUTHORITY_URI;
    private static Uri CLICK_AUTHORITY_URI;
    private static Uri CACHE_AUTHORITY_URI;
    private static Uri RECORD_AUTHORITY_URI;
    private static Uri BEHAVIOR_AUTHORITY_URI;
    private static Uri COIN_RECORD_AUTHORITY_URI;
    private static Uri COIN_ITEM_AUTHORITY_URI;
    private static Uri PREPARSE_ITEM_AUTHORITY_URI;
    private static Uri PREPARSE_CACHE_AUTHORITY_URI;
    private static Uri NOTIFICATION_AUTHORITY_URI;

    private String TAG = PkxCacheProvider.class.getSimpleName();
    /**
     * One static lock per database, shared by every provider instance; each data method holds its
     * code's lock while it creates or opens the helper and runs the statement.
     */
    private static final Object CACHE_DB_LOCK = new Object();
    private static final Object PARSE_DB_LOCK = new Object();
    private static final Object REPORT_DB_LOCK = new Object();
    private static final Object NOTIFICATION_DB_LOCK = new Object();
    private static final Object COIN_DB_LOCK = new Object();
    private static final Object PRECLICKED_DB_LOCK = new Object();
    /**
     * Each helper is created on first use in matchDataBase while the matching lock is held, and is
     * then kept for the provider's lifetime.
     */
    private ToughSQLiteHelper mParseDbHelper;
    private ToughCacheSQLite mCacheDbHelper;
    private ToolStatsDbHelper mSrecordDbHelper;
    private Context mContext;


    public PkxCacheProvider() {

    }

    @Override
    public boolean onCreate() {
        // Only URI matching is set up here; no database is opened until the first query, insert,
        // update or delete, so returning true does not mean the databases can be opened.
        mContext = getContext();

        if (mContext != null) {
            Utils.setContext(mContext);
        }

        init(mContext);

        return true;
    }

    private void init(Context context) {
        String authority = context.getPackageName() + AUTHORITY_SUFFIX;
        sUriMatcher = buildUriMatcher(authority);
    }

    private static UriMatcher buildUriMatcher(String authority) {
        // Also assigns the static URIs, so a later getUriByType finds them already set and skips
        // building its own.
        AUTHORITY_URI = Uri.parse(SCHEME + authority);
        PARSE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "parse");
        CLICK_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "click");
        CACHE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "cache");
        RECORD_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "record");
        COIN_RECORD_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "coinRecord");
        COIN_ITEM_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "item");
        PREPARSE_ITEM_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "preparse");
        PREPARSE_CACHE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "preparsecache");
        BEHAVIOR_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "behavior");
        NOTIFICATION_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "notification");

        // Unregistered paths, the bare authority and any extra segment such as /parse/5 all give
        // NO_MATCH, which is -1 and fails the code <= 0 guard in the data methods.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // These path strings must stay identical to the ones getUriByType appends, or the URIs it
        // hands out will not match.
        matcher.addURI(authority, "parse", PARSE);
        matcher.addURI(authority, "click", CLICK);
        matcher.addURI(authority, "cache", CACHE);
        matcher.addURI(authority, "record", RECORD);
        matcher.addURI(authority, "coinRecord", COIN_RECORD);
        matcher.addURI(authority, "item", COIN_ITEM);
        matcher.addURI(authority, "preparse", PREPARSE);
        matcher.addURI(authority, "preparsecache", PREPARSE_CACHE);
        matcher.addURI(authority, "behavior", BEHAVIOR);
        matcher.addURI(authority, "notification", NOTIFICATION);

        return matcher;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // matchTableName is checked before any lock or helper is touched, so a rejected URI never
        // opens a database; the range check alone would let 5, 6 and 11 through.
        int code = checkUriMatchCode(uri);
        if (code <= 0 || code > NOTIFICATION || matchTableName(code) == null) return null;

        Cursor cursor;
        synchronized (matchDBLock(code)) {
            SQLiteDatabase db = matchDataBase(getContext(), code);

            // Only projection, selection and sort order are passed through, with no grouping. The
            // cursor is returned after the lock is released, so the caller reads its rows outside
            // the lock.
            cursor = db.query(
                    matchTableName(code),
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Matches the URI directly rather than through checkUriMatchCode, so it names a type even
        // for the coin and notification codes that the data methods reject.
        switch (sUriMatcher.match(uri)) {
            case PARSE: {
                type = PARSE_TYPE;
                break;
            }
            case CLICK: {
                type = CLICK_TYPE;
                break;
            }
            case CACHE: {
                type = CACHE_TYPE;
                break;
            }
            case RECORD: {
                type = RECORD_TYPE;
                break;
            }
            case COIN_RECORD: {
                type = COIN_RECORD_TYPE;
                break;
            }
            case PREPARSE: {
                type = PREPARSE_TYPE;
                break;
            }
            case COIN_ITEM: {
                type = COIN_ITEM_TYPE;
                break;
            }
            case PREPARSE_CACHE: {
                type = PREPARSE_CACHE_TYPE;
                break;
            }
            case BEHAVIOR: {
                type = BEHAVIOR_TYPE;
                break;
            }
            case NOTIFICATION: {
                type = NOTIFICATION_TYPE;
                break;
            }
            default: {
                type = UNKNOWN_TYPE;
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = checkUriMatchCode(uri);
        // The row id from db.insert is not used: for any accepted code the request URI itself is
        // returned whether or not a row was written, and null only when the code is rejected.
        if (code <= 0 || code > NOTIFICATION || matchTableName(code) == null) return null;
        Uri resultUri = null;
        synchronized (matchDBLock(code)) {
            SQLiteDatabase db = matchDataBase(getContext(), code);
            db.insert(matchTableName(code), null, values);
            resultUri = uri;
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 marks a rejected URI and is kept apart from 0, which means the statement ran but
        // matched no rows.
        int count = -1;
        int code = checkUriMatchCode(uri);
        if (code <= 0 || code > NOTIFICATION || matchTableName(code) == null) return count;
        synchronized (matchDBLock(code)) {
            SQLiteDatabase db = matchDataBase(getContext(), code);
            count = db.delete(matchTableName(code), selection, selectionArgs);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Same -1 convention as delete for a rejected URI.
        int count = -1;
        int code = checkUriMatchCode(uri);
        if (code <= 0 || code > NOTIFICATION || matchTableName(code) == null) return count;

        synchronized (matchDBLock(code)) {
            SQLiteDatabase db = matchDataBase(getContext(), code);
            count = db.update(matchTableName(code), values, selection, selectionArgs);
        }
        return count;
    }


    private int checkUriMatchCode(Uri uri) {
        int matchCode = -1;
        // Compares by identity with the Uri.EMPTY constant that getUriByType returns for unknown
        // types, which short-circuits that case; a null URI also yields -1, the same value as
        // UriMatcher.NO_MATCH.
        if (uri == null || Uri.EMPTY == uri) return matchCode;
        matchCode = sUriMatcher.match(uri);
        return matchCode;
    }

    /**
     * 匹配数据库
     */
    private SQLiteDatabase matchDataBase(Context context, int code) {
        // Returns a writable database for the code's group, or null for codes with no database,
        // which callers have already filtered out through matchTableName. At ICE_CREAM_SANDWICH or
        // later the helper constructor taking PkxDatabaseErrorHandler is tried first, and any
        // Throwable from it falls back to the plain constructor.
        SQLiteDatabase db = null;
        switch (code) {
            case PREPARSE_CACHE:
            // PARSE and PREPARSE_CACHE share one helper, so their tables live in the same database
            // and share PARSE_DB_LOCK.
            case PARSE: {
                if (mParseDbHelper == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            mParseDbHelper = new ToughSQLiteHelper(context, new PkxDatabaseErrorHandler());
                        } catch (Throwable e) {
                            mParseDbHelper = new ToughSQLiteHelper(context);
                        }
                    } else {
                        mParseDbHelper = new ToughSQLiteHelper(context);
                    }
                }
                try {
                    db = mParseDbHelper.getWritableDatabase();
                } catch (Exception e) {
                    //打开失败时删除数据库文件后重新打开
                    context.deleteDatabase("pool.db");
                    // The reopen is tried only once; if it throws again the exception leaves the
                    // data method. deleteDatabase removes the whole file, not just the table that
                    // was asked for.
                    db = mParseDbHelper.getWritableDatabase();
                }
                break;
            }
            case CLICK:
            case CACHE:
            // CLICK, CACHE and PREPARSE share the cache helper and CACHE_DB_LOCK.
            case PREPARSE: {
                if (mCacheDbHelper == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            mCacheDbHelper = new ToughCacheSQLite(context, new PkxDatabaseErrorHandler());
                        } catch (Throwable e) {
                            mCacheDbHelper = new ToughCacheSQLite(context);
                        }
                    } else {
                        mCacheDbHelper = new ToughCacheSQLite(context);
                    }
                }
                try {
                    db = mCacheDbHelper.getWritableDatabase();
                } catch (Exception e) {
                    //打开失败时删除数据库文件后重新打开
                    context.deleteDatabase("tough_cache.db");
                    // Same single retry after deleting tough_cache.db; a second failure propagates
                    // to the caller.
                    db = mCacheDbHelper.getWritableDatabase();
                }
                break;
            }

            case BEHAVIOR:
            // RECORD and BEHAVIOR share the stats helper and REPORT_DB_LOCK.
            case RECORD: {
                if (mSrecordDbHelper == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            mSrecordDbHelper = new ToolStatsDbHelper(context, new PkxDatabaseErrorHandler());
                        } catch (Throwable e) {
                            mSrecordDbHelper = new ToolStatsDbHelper(context);
                        }
                    } else {
                        mSrecordDbHelper = new ToolStatsDbHelper(context);
                    }
                }
                try {
                    db = mSrecordDbHelper.getWritableDatabase();
                } catch (Exception e) {
                    //打开失败时删除数据库文件后重新打开
                    context.deleteDatabase("tough_ts.db");
                    // Same single retry after deleting tough_ts.db; a second failure propagates to
                    // the caller.
                    db = mSrecordDbHelper.getWritableDatabase();
                }
                break;
            }
        }
        return db;
    }

    /**
     * 匹配表名
     */
    private String matchTableName(int code) {
        // Null comes back for every code without a case, and that null is what the four data
        // methods test to reject a URI. Example: CLICK (2) maps to table tbvc, opened through the
        // cache helper and guarded by CACHE_DB_LOCK.
        String name = null;
        switch (code) {
            case PARSE: {
                name = "td_parse";
                break;
            }
            case CLICK: {
                name = "tbvc";
                break;
            }
            case CACHE: {
                name = "cache";
                break;
            }
            case PREPARSE_CACHE: {
                name = "preparse_cache";
                break;
            }
            case PREPARSE: {
                name = "appcache";
                break;
            }
            case RECORD: {
                name = "srecord";
                break;
            }
            case BEHAVIOR: {
                name = "brecord";
                break;
            }
        }
        return name;
    }

    /**
     * 匹配锁
     */
    private Object matchDBLock(int code) {
        // Every code that passes the table-name check has a case here, so synchronized never
        // receives the null returned for other codes. These lock pairings must match the helper
        // groups in matchDataBase, or two codes on one database could run at once under different
        // locks.
        Object obj = null;
        switch (code) {
            case PARSE:
            case PREPARSE_CACHE: {
                obj = PARSE_DB_LOCK;
                break;
            }
            case PREPARSE:
            case CLICK:
            case CACHE: {
                obj = CACHE_DB_LOCK;
                break;
            }
            case RECORD:
            case BEHAVIOR: {
                obj = REPORT_DB_LOCK;
                break;
            }
            case COIN_ITEM:
            case COIN_RECORD: {
                obj = COIN_DB_LOCK;
                break;
            }
            case NOTIFICATION: {
                obj = NOTIFICATION_DB_LOCK;
                break;
            }
        }
        return obj;
    }


    /**
     * Static so a caller can get a URI without the provider instance; the Context is used only for
     * its package name.
     */
    public static Uri getUriByType(Context context, int uriType) {
        // An unknown uriType returns Uri.EMPTY itself, which checkUriMatchCode turns into -1, so a
        // query with it gives null and an update or delete gives -1.
        Uri uri = Uri.EMPTY;

        // Each URI is built only if it is still null, so this block does nothing once onCreate has
        // run; the results equal buildUriMatcher's because both use the same package name and
        // segments.
        if (AUTHORITY_URI == null) {
            String authority = context.getPackageName() + AUTHORITY_SUFFIX;
            AUTHORITY_URI = Uri.parse(SCHEME + authority);
        }
        if (PARSE_AUTHORITY_URI == null) {
            PARSE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "parse");
        }
        if (CLICK_AUTHORITY_URI == null) {
            CLICK_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "click");
        }
        if (CACHE_AUTHORITY_URI == null) {
            CACHE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "cache");
        }
        if (RECORD_AUTHORITY_URI == null) {
            RECORD_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "record");
        }
        if (COIN_RECORD_AUTHORITY_URI == null) {
            COIN_RECORD_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "coinRecord");
        }
        if (COIN_ITEM_AUTHORITY_URI == null) {
            COIN_ITEM_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "item");
        }
        if (PREPARSE_ITEM_AUTHORITY_URI == null) {
            PREPARSE_ITEM_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "preparse");
        }
        if (PREPARSE_CACHE_AUTHORITY_URI == null) {
            PREPARSE_CACHE_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "preparsecache");
        }
        if (BEHAVIOR_AUTHORITY_URI == null) {
            BEHAVIOR_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "behavior");
        }
        if (NOTIFICATION_AUTHORITY_URI == null) {
            NOTIFICATION_AUTHORITY_URI = Uri.withAppendedPath(AUTHORITY_URI, "notification");
        }

        switch (uriType) {
            case PARSE: {
                uri = PARSE_AUTHORITY_URI;
                break;
            }
            case CLICK: {
                uri = CLICK_AUTHORITY_URI;
                break;
            }
            case CACHE: {
                uri = CACHE_AUTHORITY_URI;
                break;
            }
            case RECORD: {
                uri = RECORD_AUTHORITY_URI;
                break;
            }
            case COIN_RECORD: {
                uri = COIN_RECORD_AUTHORITY_URI;
                break;
            }
            case COIN_ITEM: {
                uri = COIN_ITEM_AUTHORITY_URI;
                break;
            }
            case PREPARSE: {
                uri = PREPARSE_ITEM_AUTHORITY_URI;
                break;
            }
            case PREPARSE_CACHE: {
                uri = PREPARSE_CACHE_AUTHORITY_URI;
                break;
            }
            case BEHAVIOR: {
                uri = BEHAVIOR_AUTHORITY_URI;
                break;
            }
            case NOTIFICATION: {
                uri = NOTIFICATION_AUTHORITY_URI;
                break;
            }
        }
        return uri;
    }
}
