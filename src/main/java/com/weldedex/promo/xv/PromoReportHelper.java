/*
 * Builds JSON event records for promotional entries and passes them to ToolStatsCore.reportEvent.
 * Each reporting method first reads the log priority from SharedPrefsUtils and returns without
 * reporting when it is below that event's threshold: 3 for request end, 2 for installed and close,
 * and 1 for clicks, show and invoke show. Every record carries key, sid, ts and tp, and carries
 * logid only when one is present. The public click variants all go through one private reportClick
 * with a distinct event key. JSON build errors are swallowed or logged, so no JSONException
 * reaches callers.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.text.TextUtils;

import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stats.ToolStatsCore;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToolCacheManager;
import com.weldedex.promo.sf.stump.Data;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Description - 统计组件
 */
public class PromoReportHelper {

    /**
     * Written as tp=tk into every record this class builds.
     */
    private static final String KEY_TP = "tp";
    private static final String KEY_VALUE_TK = "tk";

    /**
     * KEY_TKE is the event key of request-end records, and KEY_FAIL holds the result code in show
     * records.
     */
    private static final String KEY_TKE = "tke";
    private static final String KEY_VALUE_INVOKE_SHOW = "invoke_show";
    private static final String KEY_FAIL = "fail";

    private static final String KEY_VALUE_IS_INSTALLED = "is_installed";

    public static final long clickReportInterval = 2000L;

    /**
     * Private constructor: the class is only a holder of static methods.
     */
    private PromoReportHelper() {}

    /* *************** AD_RESULT **************************** */
    public static final int AD_RESULT_SUCCESS = 0; // 0：成功
    public static final int AD_RESULT_NEW_USER = 1; // 1：新用户首次安装使用工具盒
    public static final int AD_RESULT_INTERVAL = 2; // 2：展示周期未到
    public static final int AD_RESULT_OUT_OF_COUNT = 3; // 3：超过最大展示次数
    public static final int AD_RESULT_IMG_LOAD_FAIL = 4; // 4： 图加载失败
    public static final int AD_RESULT_SW_0 = 5; // 5：工具盒用户由开启改为关闭
    public static final int AD_RESULT_INTERNAL_ERROR = 6; // 6：其他内部原因导致的


    /**
     * Function - reportTkEnd
     * Description - 广告请求成功或失败的上报
     *
     * @param context  应用上下文
     * @param sid      广告位标识
     * @param errorNO  错误码
     * @param interval 拉取广告请求时间间隔 (单位：毫秒)
     */
    public static void reportTkEnd(Context context, int sid, int errorNO, long interval, String logId) {
        // Reports only at priority 3 or above, so a priority of 2 returns here with nothing sent.
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        if (3 > logLevel) return;
        try {
            ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
            JSONStringer jsonStr = new JSONStringer();
            // co holds errorNO, which is either an HTTP status or a negative internal code from
            // the request helper; tsi is the elapsed request time in milliseconds.
            jsonStr = jsonStr.object()
                    .key("key").value(KEY_TKE)
                    .key("sid").value(sid)
                    .key("co").value(errorNO)
                    .key("tsi").value(interval)
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            // TextUtils.isEmpty is true for both null and "", so neither kind of logId adds a
            // logid field.
            if (!TextUtils.isEmpty(logId)) {
                jsonStr.key("logid").value(logId);
            }
            jsonStr.endObject();
            String logJson = jsonStr.toString();
            // Request-end records go out under the fixed type behavior with flag 1, whereas click
            // and show records use the entry's own type with flag 0.
            statsCore.reportEvent("behavior", logJson, 1);
        } catch (JSONException ex) {
            // ignore
        }
    }

    /**
     * Function - reportClick2Toast
     * Description - used invoke toast
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportClick2Toast(Context context, ToolDataWrapper report) {
        // A toast click does not record a click time, unlike browser and play clicks.
        reportClick(context, "tct", report);
    }


    /**
     * Function - reportClick2Browser
     * Description - web click
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportClick2Browser(Context context, ToolDataWrapper report) {
        // The click time is stored before reportClick checks the priority, so it is cached even
        // when the report itself is suppressed.
        ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(report);
        reportClick(context, "tctb", report);
    }


    /**
     * Function - reportClick2Play
     * Description - play click
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportClick2Play(Context context, ToolDataWrapper report) {
        ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(report);
        reportClick(context, "tctp", report);
    }


    /**
     * Function - reportClick
     * Description - click
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportClick(Context context, ToolDataWrapper report) {
        // Generic click reported under key tctc.
        reportClick(context, "tctc", report);
    }

    /**
     * Function - reportClick
     * Description - 点击上报
     *
     * @param context 应用上下文
     * @param key     上报事件标识
     * @param report  广告数据
     */
    private static void reportClick(Context context, String key, ToolDataWrapper report) {
        // Clicks are reported at any priority of 1 or above; a priority of 0 or less sends
        // nothing.
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        if (1 > logLevel) return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer().object();
            // sid and stype are read as fields, so a null report throws NullPointerException here,
            // and that exception is not caught.
            stringer.key("key").value(key)
                    .key("sid").value(report.sid)
                    .key("adpkg").value(report.getPkgName())
                    .key("id").value(report.getToolDataId())
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            if (!TextUtils.isEmpty(report.getLogId())) {
                stringer.key("logid").value(report.getLogId());
            }
            // Only play clicks (key tctp) carry the directgp flag.
            if (key.equals("tctp")) {
                stringer.key("directgp").value(report.isDirectGP());
            }
            stringer.endObject();
            // The event type comes from the entry's stype rather than the fixed behavior type.
            statsCore.reportEvent(report.stype, stringer.toString(),
                    0);

        } catch (JSONException ex) {
            LogHelper.d("ToolStatsHelper", "create report content failed.", ex);
        }
    }


    /**
     * Function - reportShow
     * Description - 显示上报
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportShow(Context context, Data report, int adResultEnum) {
        // Same priority-1 gate as clicks.
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        if (1 > logLevel) return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer().object();
            // fail carries adResultEnum, one of the AD_RESULT_* codes (e.g. 2 when the display
            // interval has not elapsed), and ids wraps the single id in a one-element array.
            stringer.key("key").value("show")
                    .key("sid").value(report.getsId())
                    .key("adpkg").value(report.getPkg())
                    .key(KEY_FAIL).value(adResultEnum)
                    .key("ids").array().value(report.getId()).endArray()
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            if (!TextUtils.isEmpty(report.getLogId())) {
                stringer.key("logid").value(report.getLogId());
            }
            stringer.endObject();
            // Sent under the entry's own type with flag 0.
            statsCore.reportEvent(report.getsType(), stringer.toString(), 0);
        } catch (JSONException ex) {
            LogHelper.d("ToolStatsHelper", "create report content failed.", ex);
        }
    }

    /**
     * Function - reportIsInstalled
     * Description - 安装上报
     * 行为类型
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportIsInstalled(Context context, Data report) {
        // A null context returns before any lookup; only reportIsInstalled and reportClose check
        // for this.
        if (context == null) return;
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        // Needs priority 2 or above.
        if (2 > logLevel) return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer().object();
            // Unlike show records, the id is a plain id value, not an ids array.
            stringer.key("key").value(KEY_VALUE_IS_INSTALLED)
                    .key("sid").value(report.getsId())
                    .key("adpkg").value(report.getPkg())
                    .key("id").value(report.getId())
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            if (!TextUtils.isEmpty(report.getLogId())) {
                stringer.key("logid").value(report.getLogId());
            }
            stringer.endObject();
            // Sent as behavior with flag 1.
            statsCore.reportEvent("behavior", stringer.toString(),
                    1);
        } catch (JSONException ex) {
            LogHelper.d("ToolStatsHelper", "create report content failed.", ex);
        }
    }

    /**
     * Function - reportInvokeShow
     * Description - 上报一次展示调用
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportInvokeShow(Context context, Data report) {
        // Same priority-1 gate as show.
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        if (1 > logLevel) return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer().object();
            // Same fields as a show record except that there is no fail code.
            stringer.key("key").value(KEY_VALUE_INVOKE_SHOW)
                    .key("sid").value(report.getsId())
                    .key("adpkg").value(report.getPkg())
                    .key("ids").array().value(report.getId()).endArray()
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            if (!TextUtils.isEmpty(report.getLogId())) {
                stringer.key("logid").value(report.getLogId());
            }
            stringer.endObject();
            // Uses the entry's type like reportShow, but with flag 1 instead of 0.
            statsCore.reportEvent(report.getsType(), stringer.toString(),
                    1);
        } catch (JSONException ex) {
            LogHelper.d("ToolStatsHelper", "create report content failed.", ex);
        }
    }

    /**
     * Function - reportClose
     * Description - 关闭上报
     * 行为类型
     *
     * @param context 应用上下文
     * @param report  广告数据
     */
    public static void reportClose(Context context, Data report) {
        if (context == null) return;
        int logLevel = SharedPrefsUtils.getInstance(context).getLogPriority();
        // Needs priority 2 or above, the same as the install report.
        if (2 > logLevel) return;
        ToolStatsCore statsCore = ToolStatsCore.getInstance(context);
        try {
            JSONStringer stringer = new JSONStringer().object();
            // Close events use the key clz.
            stringer.key("key").value("clz")
                    .key("sid").value(report.getsId())
                    .key("adpkg").value(report.getPkg())
                    .key("id").value(report.getId())
                    .key("ts").value(System.currentTimeMillis())
                    .key(KEY_TP).value(KEY_VALUE_TK);
            if (!TextUtils.isEmpty(report.getLogId())) {
                stringer.key("logid").value(report.getLogId());
            }
            stringer.endObject();
            // Sent as behavior with flag 1.
            statsCore.reportEvent("behavior", stringer.toString(),
                    1);
        } catch (JSONException ex) {
            LogHelper.d("ToolStatsHelper", "create report content failed.", ex);
        }
    }
}
