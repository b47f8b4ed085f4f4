/*
 * Static entry points for the game side. init sets up the analytics, crash-report and attribution
 * SDKs, starts a banner refresh and shows the timed splash overlay. The report methods send ad
 * events (show, click, close and end) for interstitial, banner and video slots. Each group passes
 * a fixed slot id field from this class, with a context from
 * com.galvotor.stump.Utils.getContext().
 */
package com.galvotor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.galvotor.bub.BuBManager;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.PkxAudience;

import util.AppInfo;

public class Utils {

    public static void init(Activity activity) {
        Context context = activity.getApplicationContext();
        // Runs first with the application context, before the setups that take the application
        // derived from the activity.
        PkxAudience.init(context, null);
        PkxAudience.initBugly(PkxAudience.getApplicationFromContext(activity), "YOUR_BUGLY_APP_ID");
        // The build string is configured before initializeWithGameKey, since GameAnalytics reads
        // configuration before it initializes.
        com.gameanalytics.sdk.GameAnalytics.configureBuild(AppInfo.getBuildVersion(context));
        String gak = "YOUR_GAMEANALYTICS_GAME_KEY";
        String gas = "YOUR_GAMEANALYTICS_SECRET_KEY";
        com.gameanalytics.sdk.GameAnalytics.initializeWithGameKey(activity, gak, gas);
        Log.e("PKX_TAG", "GameAnalytics.initializeWithGameKey");
        initAF(activity);
        // The banner manager gets the same sid_b that the banner reports use, so its events share
        // one slot id.
        new BuBManager(context, sid_b, 6000).doRefresh(activity);

        // The overlay covers the activity for 13000 ms, with its progress bar moving in 200 ms
        // steps.
        new SplashManager().showSplash(activity, 13000);
    }

    public static void initAF(Activity activity) {
        PkxAudience.initAppsflyer(PkxAudience.getApplicationFromContext(activity), "YOUR_APPSFLYER_DEV_KEY",
                null);
    }

    /**
     * Slot ids read by the reports below: sid_is for interstitials, sid_b for banners and sid_v
     * for videos.
     */
    public static int sid_sp = 171545;
    public static int sid_b = 171544;
    public static int sid_is = 171542;
    public static int sid_v = 171543;

    public static void reportInterstitialShow() {
        ToolStatsHelper.reportBuisShow(com.galvotor.stump.Utils.getContext(), sid_is);
    }

    public static void reportInterstitialClick() {
        ToolStatsHelper.reportBuisClick(com.galvotor.stump.Utils.getContext(), sid_is);
    }

    public static void reportInterstitialClose() {
        ToolStatsHelper.reportBuisClose(com.galvotor.stump.Utils.getContext(), sid_is);
    }

    public static void reportInterstitialEnd() {
        // A normal end reports 200 as the status, while the Err variants pass the caller's error
        // code in its place; the last argument is 0 in both.
        StatsReportHelper.reportBuisEnd(com.galvotor.stump.Utils.getContext(), sid_is, 200, 0);
    }

    public static void reportInterstitialEndErr(int errorCode) {
        StatsReportHelper.reportBuisEnd(com.galvotor.stump.Utils.getContext(), sid_is, errorCode, 0);
    }

    public static void reportBannerShow() {
        ToolStatsHelper.reportBubShow(com.galvotor.stump.Utils.getContext(), sid_b);
    }

    public static void reportBannerClick() {
        ToolStatsHelper.reportBubClick(com.galvotor.stump.Utils.getContext(), sid_b);
    }

    public static void reportBannerEnd() {
        StatsReportHelper.reportBubEnd(com.galvotor.stump.Utils.getContext(), sid_b, 200, 0);
    }

    public static void reportBannerEndErr(int errorCode) {
        StatsReportHelper.reportBubEnd(com.galvotor.stump.Utils.getContext(), sid_b, errorCode, 0);
    }

    public static void reportVideoShow() {
        // Video reports pass an empty string as the second argument.
        ToolStatsHelper.reportBuVideoShow(com.galvotor.stump.Utils.getContext(), "", sid_v);
    }

    public static void reportVideoStartPlay() {
        ToolStatsHelper.reportBuVideoStartPlay(com.galvotor.stump.Utils.getContext(), "", sid_v);
    }

    public static void reportVideoShowEndSkipped() {
        // The boolean marks a skipped video as false and a completed one as true.
        ToolStatsHelper.reportBuVideoEnd(com.galvotor.stump.Utils.getContext(),"", sid_v, false);
    }

    public static void reportVideoShowEndCompleted() {
        ToolStatsHelper.reportBuVideoEnd(com.galvotor.stump.Utils.getContext(),"", sid_v, true);
    }

    public static void reportVideoEnd() {
        StatsReportHelper.reportBuvEnd(com.galvotor.stump.Utils.getContext(), sid_v, "", 200, 0);
    }

    public static void reportVideoEndErr(int errorCode) {
        StatsReportHelper.reportBuvEnd(com.galvotor.stump.Utils.getContext(), sid_v, "", errorCode, 0);
    }
}
