/*
 * Turns ad click, show, fill and video events into JSON rows for ToolStatsCore. Each public method
 * passes a fixed event key and alternating name/value arguments either to report, which files them
 * on the behaviour channel, or to reportData, which puts the ad's own fields in front and files
 * them on the ad's stype. Both paths end in send, which StatsReportHelper also calls. send applies
 * the log-priority gate, builds the object and hands it over, and ToolStatsCore then writes it on
 * a background thread. Overloads share one event key, so the subKey variant differs only by its
 * "sk" field.
 */
package com.galvotor.stats;

import android.content.Context;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad click, show and fill events. Each method builds one JSON event {"key":..., fields..., "ts":now}
 * and hands it to ToolStatsCore: events of one ad go to the ad's stype with priority 0, the others
 * to "behavior" with priority 1. Nothing is sent while the stored log priority is below 1.
 */
public class ToolStatsHelper {

    private static final String TAG = "ToolStatsHelper";
    /**
     * Package-private so that StatsReportHelper files its events on the same channel.
     */
    static final String BEHAVIOR = "behavior";

    private ToolStatsHelper() {
    }

    /* ---------------- one ad (channel = ad stype) ---------------- */

    public static void reportClick(Context context, ToolDataWrapper tdw) {
        // Goes through reportData, so nothing is sent for a null wrapper, and the event lands on
        // the wrapper's stype at priority 0.
        reportData(context, "tctc", tdw);
    }

    public static void reportException(Context context, ToolDataWrapper tdw, String msg) {
        // msg follows the four ad fields; a null msg leaves it out.
        reportData(context, "tcex", tdw, "msg", msg);
    }

    /** An install of a package clicked earlier (PkxAudience's install receiver). */
    public static void reportInstall(Context context, ToolDataWrapper tdw) {
        reportData(context, "tcin", tdw);
    }

    /* ---------------- behaviour ---------------- */

    /** type: 0 new install, 1 update, 5 removal. */
    public static void reportInstallStatisticsAll(Context context, String pkg, int type) {
        report(context, "pkgc", "pkg", pkg, "type", type);
    }

    public static void reportUnityAd(Context context, String extra, String id) {
        report(context, "unity", "extra", extra, "id", id);
    }

    public static void reportNetworkErr(Context context, int sid) {
        report(context, "neterr", "sid", sid);
    }

    public static void reportInterstitialFillStart(Context context, int sid) {
        report(context, "isfs", "sid", sid);
    }

    public static void reportInterstitialFillEnd(Context context, int sid, String code) {
        // code is a String here, so "co" is stored quoted, unlike the int codes of
        // StatsReportHelper.
        report(context, "isfe", "sid", sid, "co", code);
    }

    public static void reportInterstitialShowStart(Context context, int sid) {
        report(context, "isss", "sid", sid);
    }

    public static void reportInterstitialShowEnd(Context context, int sid, String code) {
        report(context, "isse", "sid", sid, "co", code);
    }

    public static void reportInterstitialShowEnd(Context context, String subKey, int sid, String code) {
        // Same key as the overload above; a null subKey gives an identical event.
        report(context, "isse", "sid", sid, "sk", subKey, "co", code);
    }

    public static void reportInterstitialPromoShow(Context context, int sid, String code) {
        report(context, "isps", "sid", sid, "co", code);
    }

    /* ---------------- network interstitials: Pangle (buis), banner (bub), GDT (gdtis) ---------------- */

    public static void reportBuisShow(Context context, int sid) {
        report(context, "buiss", "sid", sid);
    }

    public static void reportBuisShow(Context context, String subKey, int sid) {
        report(context, "buiss", "sid", sid, "sk", subKey);
    }

    public static void reportBuisClick(Context context, int sid) {
        report(context, "buisc", "sid", sid);
    }

    public static void reportBuisClick(Context context, String subKey, int sid) {
        report(context, "buisc", "sid", sid, "sk", subKey);
    }

    public static void reportBuisClose(Context context, int sid) {
        report(context, "buisz", "sid", sid);
    }

    public static void reportBuisClose(Context context, String subKey, int sid) {
        report(context, "buisz", "sid", sid, "sk", subKey);
    }

    public static void reportBubShow(Context context, int sid) {
        report(context, "bubs", "sid", sid);
    }

    public static void reportBubClick(Context context, int sid) {
        report(context, "bubc", "sid", sid);
    }

    public static void reportGdtisShow(Context context, int sid) {
        report(context, "gdtiss", "sid", sid);
    }

    public static void reportGdtisShow(Context context, String subKey, int sid) {
        report(context, "gdtiss", "sid", sid, "sk", subKey);
    }

    public static void reportGdtisClick(Context context, int sid) {
        report(context, "gdtisc", "sid", sid);
    }

    public static void reportGdtisClick(Context context, String subKey, int sid) {
        report(context, "gdtisc", "sid", sid, "sk", subKey);
    }

    public static void reportGdtisClose(Context context, int sid) {
        report(context, "gdtisz", "sid", sid);
    }

    public static void reportGdtisClose(Context context, String subKey, int sid) {
        report(context, "gdtisz", "sid", sid, "sk", subKey);
    }

    public static void reportAdmobInterstitialShow(Context context, String subKey, int sid) {
        report(context, "amiss", "sid", sid, "sk", subKey);
    }

    public static void reportAdmobInterstitialClick(Context context, String subKey, int sid) {
        report(context, "amisc", "sid", sid, "sk", subKey);
    }

    public static void reportAdmobInterstitialClose(Context context, String subKey, int sid) {
        report(context, "amisz", "sid", sid, "sk", subKey);
    }

    public static void reportMintegralIsShow(Context context, String subKey, int sid) {
        report(context, "mtiss", "sid", sid, "sk", subKey);
    }

    public static void reportMintegralIsClick(Context context, String subKey, int sid) {
        report(context, "mtisc", "sid", sid, "sk", subKey);
    }

    public static void reportMintegralIsClose(Context context, String subKey, int sid) {
        report(context, "mtisz", "sid", sid, "sk", subKey);
    }

    /* ---------------- network rewarded videos: show, start of play, end (rewarded or not) ---------------- */

    public static void reportBuVideoShow(Context context, String subKey, int sid) {
        report(context, "buvs", "sid", sid, "sk", subKey);
    }

    public static void reportBuVideoStartPlay(Context context, String subKey, int sid) {
        report(context, "buvp", "sid", sid, "sk", subKey);
    }

    public static void reportBuVideoEnd(Context context, String subKey, int sid, boolean rewarded) {
        // The boolean is stored as JSON true or false under "rw", the same name the other three
        // networks use.
        report(context, "buvf", "sid", sid, "sk", subKey, "rw", rewarded);
    }

    public static void reportGdtVideoShow(Context context, String subKey, int sid) {
        report(context, "gdtvs", "sid", sid, "sk", subKey);
    }

    public static void reportGdtVideoStartPlay(Context context, String subKey, int sid) {
        report(context, "gdtvp", "sid", sid, "sk", subKey);
    }

    public static void reportGdtVideoEnd(Context context, String subKey, int sid, boolean rewarded) {
        report(context, "gdtvf", "sid", sid, "sk", subKey, "rw", rewarded);
    }

    public static void reportAdmobVideoShow(Context context, String subKey, int sid) {
        report(context, "amvs", "sid", sid, "sk", subKey);
    }

    public static void reportAdmobVideoStartPlay(Context context, String subKey, int sid) {
        report(context, "amvp", "sid", sid, "sk", subKey);
    }

    public static void reportAdmobVideoEnd(Context context, String subKey, int sid, boolean rewarded) {
        report(context, "amvf", "sid", sid, "sk", subKey, "rw", rewarded);
    }

    public static void reportMintegralVideoShow(Context context, String subKey, int sid) {
        report(context, "mtvs", "sid", sid, "sk", subKey);
    }

    public static void reportMintegralVideoStartPlay(Context context, String subKey, int sid) {
        report(context, "mtvp", "sid", sid, "sk", subKey);
    }

    public static void reportMintegralVideoEnd(Context context, String subKey, int sid, boolean completed) {
        // completed goes under the same "rw" name as rewarded in the other networks, so "mtvf"
        // carries one field for both meanings.
        report(context, "mtvf", "sid", sid, "sk", subKey, "rw", completed);
    }

    /* ---------------- builders ---------------- */

    private static void report(Context context, String key, Object... pairs) {
        // Level 1 and priority 1: the event is sent whenever the stored log priority is at least
        // 1, and is stored under behavior.
        send(context, 1, BEHAVIOR, 1, key, pairs);
    }

    private static void reportData(Context context, String key, ToolDataWrapper tdw, Object... pairs) {
        // A null wrapper drops the event silently; no log is written.
        if (tdw == null) {
            return;
        }
        // Eight leading slots hold the four ad name/value pairs, followed by the caller's pairs.
        // For example, reportException with one msg pair gives an array of 10.
        Object[] all = new Object[pairs.length + 8];
        Object[] ad = {"sid", tdw.sid, "adpkg", tdw.getPkgName(), "id", tdw.getToolDataId(),
                "logid", TextUtils.isEmpty(tdw.getLogId()) ? null : tdw.getLogId()};
        System.arraycopy(ad, 0, all, 0, 8);
        System.arraycopy(pairs, 0, all, 8, pairs.length);
        // Priority 0 marks the event as tied to an ad; an empty tdw.stype makes ToolStatsCore drop
        // it with a warning.
        send(context, 1, tdw.stype, 0, key, all);
    }

    /**
     * Builds {"key":key, name1:value1, ..., "ts":now} from name/value pairs (a null value leaves its
     * name out) and stores it under stype, unless the context is null or the stored log priority is
     * below level.
     */
    static void send(Context context, int level, String stype, int priority, String key, Object... pairs) {
        // A null context returns before SharedPrefsUtils is touched. With level 3 and a stored
        // priority of 2, 2 < 3, so the event is dropped.
        if (context == null || SharedPrefsUtils.getInstance(context).getLogPriority() < level) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            // "key" goes in first, so a pair also named "key" overwrites it.
            jo.put("key", key);
            // Names sit at even indexes and values at odd ones. With an odd count the last name
            // has no value, and i + 1 < length skips it; for example, length 5 reads indexes 0 to
            // 3.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Each name must be a String for the cast to succeed. JSONObject.put with a null
                // value removes the name, which is how null fields disappear.
                jo.put((String) pairs[i], pairs[i + 1]);
            }
            // "ts" is written after the pairs, so it replaces any "ts" pair. ToolStatsCore records
            // its own time again when it queues the row.
            jo.put("ts", System.currentTimeMillis());
            // getInstance creates the core on first use, so send works even without an earlier
            // ToolStatsCore.init.
            ToolStatsCore.getInstance(context).reportEvent(stype, jo.toString(), priority);
        } catch (JSONException e) {
            // A JSONException, such as one from a non-finite number, drops only this event; the
            // caller sees no error.
            LogHelper.d(TAG, "create report content failed.", e);
        }
    }
}
