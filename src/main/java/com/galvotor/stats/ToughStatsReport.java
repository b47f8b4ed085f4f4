/*
 * Records coin-query and "more coins" events by mapping each public call to a fixed key string and
 * passing it to one private routine. That routine writes only the key to the debug log under the
 * class's simple name. Callers need no setup or call order beyond holding a Context.
 */
package com.galvotor.stats;

import android.content.Context;

import com.galvotor.stump.LogHelper;

public class ToughStatsReport {

    private static final String TAG = ToughStatsReport.class.getSimpleName();

    private static final String POOL_CATEGORY = "pool_stats";

    private static final String KEY_QUERY_COINS = "coins_query";
    private static final String KEY_QUERY_COINS_USER = "coins_query_user";
    private static final String KEY_QUERY_COINS_SUCCESS = "coins_query_sc";
    private static final String KEY_SHOW_MORE_COINS = "show_more_coins";
    private static final String KEY_MORE_COINS = "more_coins";
    private static final String KEY_MORE_COINS_VALID = "more_coins_valid";

    /**
     * Every public method funnels through here, so changing how events are recorded only needs
     * this one method changed.
     */
    private static void reportEvent(Context context, String key) {
        LogHelper.d(TAG, "key = " + key);
    }

    public static void reportQueryCoins(Context context) {
        reportEvent(context, KEY_QUERY_COINS);
    }

    public static void reportQueryCoinsByUser(Context context) {
        reportEvent(context, KEY_QUERY_COINS_USER);
        // Logs the general query key after the user key, so a user-started query also appears as
        // an ordinary query event.
        reportEvent(context, KEY_QUERY_COINS);
    }

    public static void reportQueryCoinsSuccess(Context context) {
        reportEvent(context, KEY_QUERY_COINS_SUCCESS);
    }

    public static void reportShowMoreCoins(Context context) {
        reportEvent(context, KEY_SHOW_MORE_COINS);
    }

    public static void reportClickMoreCoins(Context context) {
        reportEvent(context, KEY_MORE_COINS);
    }
    public static void reportClickMoreCoinsValid(Context context) {
        reportEvent(context, KEY_MORE_COINS_VALID);
    }
}
