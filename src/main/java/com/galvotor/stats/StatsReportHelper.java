/*
 * Turns each request outcome or rating event into a call to ToolStatsHelper.send with a fixed
 * event key and alternating name/value arguments, so the stored JSON gets those fields in the
 * order given plus "ts". The two private builders differ only in the level they pass: end requires
 * a stored log priority of 3, event requires 1. Both store on the behaviour channel at priority 1,
 * and send returns early for a null context. For example, reportBuisEnd(ctx, 7, 200, 350) yields
 * {"key":"buise","sid":7,"co":200,"tsi":350,"ts":...} only when the stored priority is 3 or more.
 */
package com.galvotor.stats;

import android.content.Context;

/**
 * Request results and rating/feedback events, built like PromoReportHelper.reportTkEnd: "co" is
 * the HTTP or SDK code (200 success), "tsi" the elapsed milliseconds. Request results are sent
 * only while the stored log priority is at least 3, the rest at 1; all go to "behavior".
 */
public class StatsReportHelper {

    /**
     * No instances; every method is static.
     */
    private StatsReportHelper() {
    }

    /** Strategy (source priority) pull. */
    public static void reportSrcEnd(Context context, int code, long ms) {
        // Carries no "sid", unlike the other End reports.
        end(context, "srce", "co", code, "tsi", ms);
    }

    public static void reportBuisEnd(Context context, int sid, int code, long ms) {
        end(context, "buise", "sid", sid, "co", code, "tsi", ms);
    }

    public static void reportBuisEnd(Context context, int sid, String subKey, int code, long ms) {
        // With a null subKey, send leaves "sk" out, so the event matches the overload above.
        end(context, "buise", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportBubEnd(Context context, int sid, int code, long ms) {
        end(context, "bube", "sid", sid, "co", code, "tsi", ms);
    }

    public static void reportGdtisEnd(Context context, int sid, int code, long ms) {
        end(context, "gdtise", "sid", sid, "co", code, "tsi", ms);
    }

    /** result: "OK" when an ad came back, "FAIL" otherwise. */
    public static void reportBuisResult(Context context, String result, int sid) {
        // Goes through end, so it needs level 3 like the timing reports, although it carries no
        // code or time.
        end(context, "buisr", "sid", sid, "rs", result);
    }

    public static void reportBubResult(Context context, String result, int sid) {
        end(context, "bubr", "sid", sid, "rs", result);
    }

    public static void reportGdtisResult(Context context, String result, int sid) {
        end(context, "gdtisr", "sid", sid, "rs", result);
    }

    public static void reportBuvEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "buve", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportGdtVideoEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "gdtve", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportAdmobVideoEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "amve", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportMintegralVideoEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "mtve", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportGdtInterstitialEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "gdtie", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportAdmobInterstitialEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "amie", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    public static void reportMintegralInterstitialEnd(Context context, int sid, String subKey, int code, long ms) {
        end(context, "mtie", "sid", sid, "sk", subKey, "co", code, "tsi", ms);
    }

    /** A promo placement had no downloaded ad to show. */
    public static void reportNoDLAd(Context context, int sid) {
        // Goes through event, so it is sent from log priority 1, unlike the request results above.
        event(context, "nodl", "sid", sid);
    }

    /** current: the hybrid source the interstitial loads or shows. */
    public static void reportHybridLoadVideo(Context context, String current) {
        // A null current drops "src", leaving only "key" and "ts".
        event(context, "hybl", "src", current);
    }

    public static void reportHybridShowVideo(Context context, String current) {
        event(context, "hybs", "src", current);
    }

    public static void reportRatingDialogShowResult(Context context, int showCount, int encourage, float stars) {
        event(context, "rtsr", "cnt", showCount, "enc", encourage, "star", stars);
    }

    public static void reportStarEventName(Context context, String name) {
        event(context, "rtst", "name", name);
    }

    public static void reportFeedBackEventName(Context context, String name) {
        event(context, "rtfb", "name", name);
    }

    private static void end(Context context, String key, Object... pairs) {
        // Level 3 means these events are dropped whenever the stored log priority is 0, 1 or 2.
        ToolStatsHelper.send(context, 3, ToolStatsHelper.BEHAVIOR, 1, key, pairs);
    }

    private static void event(Context context, String key, Object... pairs) {
        // Level 1 matches ToolStatsHelper.report, so these events share the threshold of the click
        // and show events.
        ToolStatsHelper.send(context, 1, ToolStatsHelper.BEHAVIOR, 1, key, pairs);
    }
}
