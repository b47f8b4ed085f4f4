// Stand-in for the GameAnalytics SDK (not served by any registry): keeps build, keys and events so a run can read them.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each design and progression event as a string in sent and writes it to the log, where
 * the real SDK sends it to its servers; the log flags are only stored.
 */
public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    public static String build;
    public static String gameKey;
    public static String secretKey;
    public static boolean infoLog;
    public static boolean verboseLog;
    /** Entries like "design HighestLevel 3.0" or "progression Fail Level2 10.0". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureBuild(String buildVersion) {
        build = buildVersion;
        Log.d(TAG, "configureBuild " + buildVersion);
    }

    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
        Log.d(TAG, "initializeWithGameKey " + key + " build=" + build);
    }

    private static void record(String entry) {
        sent.add(entry);
        Log.d(TAG, entry);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        record("design " + eventId + " " + value);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression) {
        record("progression " + status + " " + progression);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression, double score) {
        record("progression " + status + " " + progression + " " + score);
    }
}
