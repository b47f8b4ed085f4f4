/*
 * Sets up the GameAnalytics SDK from an Activity, then reports game events through static calls.
 * Level numbers become progression ids such as "Level3", while the highest level and the highest
 * score are sent as numeric design events.
 */
package com.eldedor.ga;

import android.app.Activity;
import android.content.Context;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;

import util.AppInfo;

public class GameAnalyticsWrapper {

    public static void init(Activity activity) {
        // Logging flags and the build version are applied before initializeWithGameKey, so they
        // take effect for the session it starts.
        GameAnalytics.setEnabledInfoLog(true);
        GameAnalytics.setEnabledVerboseLog(true);
        Context context = activity.getApplicationContext();
        // The application context supplies the build version string that tags later events.
        String version = AppInfo.getBuildVersion(context);
        GameAnalytics.configureBuild(version);
        String gameKey = "YOUR_GAME_KEY";
        String secret = "YOUR_SECRET_KEY";
        // initialize the GameAnalytics SDK
        GameAnalytics.initializeWithGameKey(activity, gameKey, secret);
    }

    public static void highestLevel(int level) {
        GameAnalytics.addDesignEventWithEventId("HighestLevel", level);
    }

    public static void highestScore(float score) {
        GameAnalytics.addDesignEventWithEventId("HighestScore", score);
    }

    public static void levelStart(int level) {
        // Level 3 gives the progression id "Level3"; levelFail and levelComplete build the same
        // id, so start, fail and complete events for a level line up.
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, "Level" + level);
    }

    public static void levelFail(int level, float score) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, "Level" + level, score);
    }

    public static void levelComplete(int level, float score) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, "Level" + level, score);
    }
}
