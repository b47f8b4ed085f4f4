/*
 * Schedules and performs a repeating pull of per-slot priority settings from a remote endpoint and
 * writes the reply into many stored preferences. pullStrategy works out a delay from the stored
 * last pull time and interval, then posts MSG_SYNC_PRIORITY. handleMessage turns that message into
 * a PullStrategyTask on a thread pool. The task builds a GET query from common params, the
 * license's sid set, a fixed resolution list and a stored pk. Its success, failure and URL-error
 * paths call resetPrioTime, which posts the next MSG_SYNC_PRIORITY through SendMessageCallback, so
 * the cycle keeps itself going without further calls from outside.
 */
package com.galvotor.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.galvotor.PullRequestController;
import com.galvotor.network.NameValuePair;
import com.galvotor.network.URLEncodedUtils;
import com.galvotor.pith.policy.VideoSDKSupport;
import com.galvotor.stump.HttpParamsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughRequestHelper;
import com.galvotor.stump.ToughThreadPool;
import com.galvotor.stump.Utils;
import com.weldedex.promo.xv.SharedPreUtils;
import com.weldedex.unware.WeldeDexAudience;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implicit super() binds this Handler to the looper of the thread that constructs it, and
 * handleMessage runs on that looper. The task is only started when that looper is the main one.
 */
public class StrategyPuller extends Handler {

    private static final String TAG = StrategyPuller.class.getSimpleName();
    private static final String SRC_PRIO_URL_PROD = "https://api.ads.example/nova/slot/getSrcPrio?";
    /**
     * This is static, so setEnvironment changes the host for every instance. The value is read
     * each time a task builds its URL, so a change applies from the next pull on. Both endpoints
     * end in '?', so the encoded query is appended directly.
     */
    private static String sSrcUrl = SRC_PRIO_URL_PROD;
    private static final int ST_200 = 200;
    private static final int ST_304 = 304;
    private static final String KEY_SIDS = "sid";
    private Context mContext;
    static final int MSG_SYNC_PRIORITY = 5;

    /**
     * PullStrategyTask is static and holds no handler reference. This callback is its only way
     * back, and it turns a delay in milliseconds into a delayed MSG_SYNC_PRIORITY on this handler.
     */
    private SendMessageCallback mSendMsgCallback = new SendMessageCallback() {
        @Override
        public void sendToStrategy(long delay) {
            sendEmptyMessageDelayed(MSG_SYNC_PRIORITY, delay);
        }
    };

    public StrategyPuller(Context context) {
        this.mContext = context;
    }

    /**
     * A null argument throws here, because equals is called on it. "prod" restores the production
     * URL, "dev" and "test" select the sandbox, and any other value leaves the current URL as it
     * is.
     */
    public static void setEnvironment(String environment) {
        if (environment.equals("prod")) {
            sSrcUrl = SRC_PRIO_URL_PROD;
        } else if ("dev".equals(environment) || "test".equals(environment)) {
            sSrcUrl = "https://sandbox.ads.example:443/adunion/slot/getSrcPrio?";
        }
    }

    /**
     * With no network this returns without posting anything, so no pull happens until this method
     * is called again.
     */
    public void pullStrategy() {
        // to detect the network
        if (!Utils.checkNetWork(mContext)) {
            return;
        }

        long lastPullTime = SharedPrefsUtils
                .getInstance(mContext)
                .getPriorityClientPullTime();

        long intervalTime = SharedPrefsUtils
                .getInstance(mContext)
                .getPrioTime();

        long delay = getIntervalTime(lastPullTime, intervalTime);
        // A last pull time in the future gives -1. The stored client pull time is reset and
        // nothing is posted in this call.
        if (delay == -1) {
            // time error, reset PriorityClientPullTime
            SharedPrefsUtils
                    .getInstance(mContext)
                    .resetPriorityClientPullTime();
            return;
        }

        sendEmptyMessageDelayed(MSG_SYNC_PRIORITY, delay);
    }

    /**
     * Both times are handled as milliseconds against the wall clock. With intervalTime 1,800,000
     * and a last pull 600,000 ms ago, timeDiff is 600,000 and the delay is 1,200,000. If 2,000,000
     * ms have passed, timeDiff exceeds the interval and the delay is 0, so the pull is due at
     * once.
     */
    private long getIntervalTime(long lastPullTime, long intervalTime) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastPullTime;
        // 时间出错，需要返回-1，把priority的请求时间更新为当前的时间
        if (timeDiff < 0) {
            return -1;
        }
        long delay = 0;
        if (timeDiff <= intervalTime) {
            delay = intervalTime - timeDiff;
        }
        return delay;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (MSG_SYNC_PRIORITY == what) {
            // Several paths can post this message. Clearing the pending copies here collapses them
            // into one run. For example, a late JSON error after saveStrategy has already
            // rescheduled leaves two queued syncs, and the earlier one to fire drops the other.
            removeMessages(MSG_SYNC_PRIORITY);
            PullStrategyTask strategyTask = new PullStrategyTask(mContext, mSendMsgCallback);
            // On any other looper the task is built but never submitted, and this message posts no
            // further sync.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ToughThreadPool.getInstance().execute(strategyTask);
            }
        }
        super.handleMessage(msg);
    }

    private static class PullStrategyTask implements Runnable {

        private Context mContext;

        private SendMessageCallback mCallback;

        public PullStrategyTask(Context context, SendMessageCallback callback) {
            this.mContext = context;
            this.mCallback = callback;
        }

        @Override
        public void run() {
            // **************** DO TOOL POLICY LOGIC **************** //
            final long startGetSrc = SystemClock.elapsedRealtime();
            try {

                String license = ToughLicenseManager.getInstance(mContext).getLicense();
                List<NameValuePair> params = HttpParamsHelper.commonParams(mContext, license);

                Set<Integer> sids = ToughLicenseManager.getInstance(mContext).getSids();
                // The sids are joined with commas and the trailing comma is cut. For {3, 7} the
                // buffer becomes "3,7," and then "3,7". An empty set sends an empty sid value.
                StringBuilder buffer = new StringBuilder();
                for (Integer id : sids) {
                    buffer.append(id).append(",");
                }
                String sid = buffer.toString();
                if (sid.length() > 0) {
                    sid = sid.substring(0, sid.length() - 1);
                }

                params.add(new NameValuePair(KEY_SIDS, sid));
                params.add(new NameValuePair("res", "1080*460,244*244,170*170,108*108"));
                // This pk is the one that the previous successful reply stored through
                // setDlDlhPKRequest, so each request echoes the last value the server sent.
                params.add(new NameValuePair("pk", SharedPrefsUtils
                        .getInstance(mContext)
                        .getDlDlhPKRequest()));
                String paramsFormat = URLEncodedUtils.format(params);
                URL homeURL = new URL(sSrcUrl + paramsFormat);

                LogHelper.d(TAG, "get src priority url: " + homeURL);

                // The last argument is the stored server time. onSuccess overwrites it with each
                // reply's lastModified, and a 304 reply is treated as "nothing new".
                ToughRequestHelper.get(homeURL,
                        new ToughRequestHelper.RestCallBack() {
                            @Override
                            public void onSuccess(int code, ToughRequestHelper.JsonResponse object) {
                                // This is stored before the code is checked, so 304 and non-200
                                // replies also update the server time.
                                SharedPrefsUtils
                                        .getInstance(mContext)
                                        .resetPriorityServerPullTime(object.lastModified);

                                JSONObject response = object.response;
                                LogHelper.d(TAG, "getSrc code :" + code);
                                try {
                                    // A 200 is saved, and saveStrategy schedules the next pull
                                    // itself. A 304 reschedules with the stored interval and
                                    // returns before the report; any other reply reschedules
                                    // with it and is reported.
                                    if (ST_200 == code && response != null) {
                                        saveStrategy(response);
                                    } else if (ST_304 == code) {
                                        // no new priority return, so reset the prioTime
                                        resetPrioTime(0);
                                        return;
                                    } else {
                                        resetPrioTime(0);
                                    }

                                    // 上报本次请求结果
                                    StatsReportHelper.reportSrcEnd(mContext, code,
                                            SystemClock.elapsedRealtime() - startGetSrc);
                                } catch (JSONException e) {
                                    // The JSONException can come from saveStrategy either before
                                    // or after it has already called resetPrioTime. In the second
                                    // case this adds a second pending sync, which handleMessage
                                    // collapses. The reply is reported as -101.
                                    LogHelper.w(TAG, e.getMessage(), e);
                                    resetPrioTime(0); // response fail, so reset prioTime

                                    StatsReportHelper.reportSrcEnd(mContext, -101,
                                            SystemClock.elapsedRealtime() - startGetSrc);
                                }
                            }

                            @Override
                            public void onFail(int code, String reason) {
                                // On a transport failure, the client pull time is reset, the
                                // failure code is reported with the elapsed time, and the next
                                // pull uses the stored interval.
                                SharedPrefsUtils.getInstance(mContext).resetPriorityClientPullTime();
                                // 等于其他服务器响应码，则重新设置PrioTime
                                StatsReportHelper.reportSrcEnd(mContext, code,
                                        SystemClock.elapsedRealtime() - startGetSrc);

                                resetPrioTime(0);
                            }
                        },
                        SharedPrefsUtils.getInstance(mContext).getPriorityLsServerTime());
            } catch (MalformedURLException e) {
                // 请求失败，上报并重新设置PrioTime
                StatsReportHelper.reportSrcEnd(mContext, -102,
                        SystemClock.elapsedRealtime() - startGetSrc);

                resetPrioTime(0);
            }
        }

        /**
         * "datas" is first read as an encoded string and decoded into JSON. If that throws, it is
         * read as a plain JSON object. If both fail, the JSONException reaches onSuccess and is
         * reported as -101.
         */
        private void saveStrategy(JSONObject responseJson) throws JSONException {
            JSONObject response;
            // 解密datas
            try {
                response = new JSONObject(Utils.decodeStrategy(responseJson.getString("datas")));
                LogHelper.d(TAG, Utils.decodeStrategy(responseJson.getString("datas")));
                LogHelper.d(TAG, "strategy decode succ");
            } catch (Exception e) {
                // 解密时可能服务器下发的数据就不是加密后的，那么其中会抛出异常，
                // 这时我们就直接保存下发的不加密的数据即可。
                response = responseJson.getJSONObject("datas");
                LogHelper.d(TAG, "strategy decode fail");
            }
            // A missing "list" skips all per-sid work, but the global settings below are still
            // applied. Non-object entries are skipped, and a missing "sid" reads as 0.
            JSONArray jsonArray = response.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.optJSONObject(i);
                    if (jb == null) {
                        continue;
                    }
                    // 得到sid
                    int sid = jb.optInt("sid");

                    // Video sids get their whole entry saved before the "wt" check, so they are
                    // stored even when the entry has no wait times.
                    if (ToughLicenseManager.getInstance(mContext).isSidVideo(sid)) {
                        VideoSDKSupport.savePriorityForVideoSDK(mContext, sid, jb.toString());
                    }

                    // 获取到大任务阶段的等待时间，并进行存储
                    JSONObject wtObject = jb.optJSONObject("wt");
                    // A missing or empty "wt" skips the rest of this entry, including its
                    // "priority" array.
                    if (wtObject == null || wtObject.length() == 0) {
                        continue;
                    }

                    // 得到downloadTotal任务阶段的等待时间，并存储
                    int dlTotalTime = wtObject.optInt("download", 2000);// 默认值是2000
                    SharedPrefsUtils.getInstance(mContext).setDLWaitTime(sid, dlTotalTime);

                    // 得到fbTotal任务阶段的等待时间，并存储
                    int fbTotalTime = wtObject.optInt("facebook", 2000);// 默认值是2000
                    SharedPrefsUtils.getInstance(mContext).setFBWaitTime(sid, fbTotalTime);

                    // 得到onlineTotal任务阶段的等待时间，并存储
                    int olTotalTime = wtObject.optInt("online", 2000);// 默认值是2000
                    SharedPrefsUtils.getInstance(mContext).setOLWaitTime(sid, olTotalTime);

                    int amTotalTime = wtObject.optInt("admob", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAMWaitTime(sid, amTotalTime);

                    int dlhTotalTime = wtObject.optInt("dlh", 2000);
                    SharedPrefsUtils.getInstance(mContext).setDLHWaitTime(sid, dlhTotalTime);

                    int am1TotalTime = wtObject.optInt("admob1", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAM1WaitTime(sid, am1TotalTime);

                    int ambTotalTime = wtObject.optInt("admobb", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAMBWaitTime(sid, ambTotalTime);

                    int isbTotalTime = wtObject.optInt("isb", 2000);
                    SharedPrefsUtils.getInstance(mContext).setPNBWaitTime(sid, isbTotalTime);

                    int avocTotalTime = wtObject.optInt("avoc", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAvocWaitTime(sid, avocTotalTime);


                    int fb1TotalTime = wtObject.optInt("facebook1", 2000);
                    SharedPrefsUtils.getInstance(mContext).setFB1WaitTime(sid, fb1TotalTime);

                    int adxTotalTime = wtObject.optInt("adx", 2000);
                    SharedPrefsUtils.getInstance(mContext).setADXWaitTime(sid, adxTotalTime);

                    int amisTotalTime = wtObject.optInt("admobis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAMISWaitTime(sid, amisTotalTime);

                    int alisTotalTime = wtObject.optInt("alis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setALISWaitTime(sid, alisTotalTime);

                    int isisTotalTime = wtObject.optInt("isis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setIsISWaitTime(sid, isisTotalTime);

                    int ogTotalTime = wtObject.optInt("ogury", 2000);
                    SharedPrefsUtils.getInstance(mContext).setOguryWaitTime(sid, ogTotalTime);


                    int fbisTotalTime = wtObject.optInt("fbis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setFBISWaitTime(sid, fbisTotalTime);

                    int buisTotalTime = wtObject.optInt("bufv", 2000);
                    SharedPrefsUtils.getInstance(mContext).setBufvWaitTime(sid, buisTotalTime);

                    int gdtisTotalTime = wtObject.optInt("gdtis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setGdtISWaitTime(sid, gdtisTotalTime);

                    int adxIsWT = wtObject.optInt("adxis", 2000);
                    SharedPrefsUtils.getInstance(mContext).setAdxISWaitTime(sid, adxIsWT);


                    // The elements are joined with '#' and the trailing '#' is dropped. For
                    // ["fb","dl"] the text "fb#dl#" is stored as "fb#dl", and {"fb","dl"} is
                    // passed to the controller. An element that itself contains '#' splits into
                    // extra parts.
                    JSONArray array = jb.optJSONArray("priority");
                    if (array != null && array.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < array.length(); j++) {
                            sb.append(array.get(j));
                            sb.append("#");
                        }
                        String priorityStr = sb.toString();
                        LogHelper.d(TAG, "sid = " + sid + " , strategy = " + priorityStr);
                        // 根据sid存储
                        SharedPrefsUtils.getInstance(mContext).setPriority(sid, priorityStr.substring(0, priorityStr.length() - 1));
                        String[] priorityArray = priorityStr.substring(0, priorityStr.length() - 1).split("#");
                        PullRequestController.getInstance(mContext).updatePriorityChange(sid, priorityArray);
                    }
                }
            }

            // When the reply has no "logPriority", Log.DEBUG (3) is stored.
            int logPriority = response.optInt("logPriority", Log.DEBUG); //paramInfo to control the logger
            SharedPrefsUtils.getInstance(mContext).setLogPriority(logPriority);
            VideoSDKSupport.saveLogPriorityForVideoSDK(mContext, logPriority);

            LogHelper.d(TAG, "getSrc logPriority :" + logPriority);

            // 后台返回后，则重置priority拉取时间
            SharedPrefsUtils
                    .getInstance(mContext)
                    .resetPriorityClientPullTime();

            int fbct = response.optInt("fbct", 0);
            LogHelper.d("StrategyPuller", "fbct  = " + fbct);

            // A zero, negative or absent "fbct" keeps the previously stored cache time.
            if (fbct > 0) {
                SharedPrefsUtils
                        .getInstance(mContext)
                        .setFacebookCacheTime(fbct);
            }

            // An absent "prioTime" reads as 0. resetPrioTime then reuses the stored interval, so
            // the next pull is always scheduled here.
            int prioTime = response.optInt("prioTime");
            resetPrioTime(prioTime);

            // optString gives "" when "pk" is absent, so a reply without it clears the pk sent on
            // the next request.
            String pk = response.optString("pk");
            SharedPrefsUtils
                    .getInstance(mContext)
                    .setDlDlhPKRequest(pk);

            String location = response.optString("location");
            LogHelper.d("TEST", "location:" + location);
            SharedPrefsUtils
                    .getInstance(mContext)
                    .setLocation(location);

            // When "isSus" is absent it defaults to 1 and is stored as true, and any positive
            // value also means true. "itwd" below follows the same rule.
            boolean isSus = (response.optInt("isSus", 1)) > 0;
            LogHelper.d("StrategyPuller", "isSus:" + isSus);
            SharedPrefsUtils
                    .getInstance(mContext)
                    .setSus(isSus);

            boolean isItwd = (response.optInt("itwd", 1)) > 0;
            SharedPrefsUtils
                    .getInstance(mContext)
                    .setItwd(isItwd);

            JSONArray browserArray = response.optJSONArray("priorityBrowsers");
            if (browserArray != null && browserArray.length() > 0) {
                LogHelper.d("ToolStatsCore", "browserArray : " + browserArray.toString());
                // An absent or empty browser array keeps the previously stored list.
                SharedPrefsUtils.getInstance(mContext).setPriorityBrowsers(browserArray.toString());
            }

            JSONObject pInfo = response.optJSONObject("pInfo");
            if (pInfo != null) {
                String fbfi = pInfo.optString("fbfi");
                SharedPrefsUtils.getInstance(mContext).setFBFakeInstaller(fbfi);
                int fct = pInfo.optInt("fbc");
                SharedPrefsUtils.getInstance(mContext).setFBCSwitch(fct);

                int itwdp = pInfo.optInt("itwdp", 1);
                SharedPrefsUtils.getInstance(mContext).setItwdp(itwdp > 0);

                int analysisSwitch = pInfo.optInt("analysisSwitch", 1);
                SharedPrefsUtils.getInstance(mContext).setAnalysisSwitch(analysisSwitch);

                int gpSwitch = pInfo.optInt("gpSwitch", 1);
                SharedPrefsUtils.getInstance(mContext).setDirGPSwitch(gpSwitch);

                // This defaults to 60 when absent. An explicit 0 leaves the stored value
                // unchanged.
                int maxPullTime = pInfo.optInt("input_max_pull_time", 60);
                if (0 != maxPullTime) {
                    SharedPrefsUtils.getInstance(mContext).setMaxPullTime(maxPullTime);
                }
            }

            // 分发的gSwitch
            String gSwitch = response.optString("gSwitch");
            LogHelper.d(TAG, "gSwitch: " + gSwitch);
            if (!TextUtils.isEmpty(gSwitch)) {
                JSONObject gSwitchObj = new JSONObject(gSwitch);
                // gSwitch.appLimit:
                int appLimit = gSwitchObj.optInt("call_limit", 0);
                SharedPrefsUtils.getInstance(mContext).setGameADLimit(appLimit);

                // gSwitch.idsConfig:
                JSONArray idsConfig = gSwitchObj.optJSONArray("id_config");
                if (null != idsConfig && idsConfig.length() > 0) {
                    for (int i = 0, size = idsConfig.length(); i < size; i++) {
                        // getJSONObject throws on a non-object element, which stops every config
                        // after it.
                        JSONObject object = idsConfig.getJSONObject(i);
                        int id = object.optInt("sid");
                        String limit = object.optString("limit");
                        SharedPrefsUtils.getInstance(mContext).setCallLimit(id, limit);
                    }
                }

                JSONObject adConfig = gSwitchObj.optJSONObject("ad_config");
                if (null != adConfig && adConfig.length() > 0) {
                    // Each config is stored before it is passed to WeldeDexAudience.
                    String adConfigString = adConfig.toString();
                    SharedPrefsUtils.getInstance(mContext).setGSwitchAdConfig(adConfigString);

                    // notifyNative
                    WeldeDexAudience.getInstance().setFullScreenADDataPipeConfigJson(adConfigString);
                }

                JSONObject raterConfig = gSwitchObj.optJSONObject("rater_config");
                if (null != raterConfig && raterConfig.length() > 0) {
                    String raterString = raterConfig.toString();
                    LogHelper.d(TAG, "raterConfig: " + raterString);
                    SharedPrefsUtils.getInstance(mContext).setRaterConfig(raterString);
                }

                // admobb_config
                JSONObject admobbConfig = gSwitchObj.optJSONObject("admobb_config");
                if (null != admobbConfig && admobbConfig.length() > 0) {
                    String admobbString = admobbConfig.toString();
                    LogHelper.d(TAG, "admobbConfig: " + admobbConfig);
                    SharedPrefsUtils.getInstance(mContext).setAdmobbConfig(admobbString);
                }

                String hybridConfig = gSwitchObj.optString("hybrid_config");
                if (!TextUtils.isEmpty(hybridConfig)) {
                    SharedPrefsUtils.getInstance(mContext).setGSwitchHybridConfig(hybridConfig);

                    // notifyNative
                    WeldeDexAudience.getInstance().setHybridDataPipeConfigJson(hybridConfig);
                }

                String protectConfig = gSwitchObj.optString("protect_config");
                if (!TextUtils.isEmpty(protectConfig)) {
                    SharedPrefsUtils.getInstance(mContext).setProtectConfig(protectConfig);

                    // notifyNative
                    WeldeDexAudience.getInstance().setProtectConfigJson(protectConfig);
                }

                JSONObject dlConfig = gSwitchObj.optJSONObject("dl_config");
                if (null != dlConfig && dlConfig.length() > 0) {
                    // Unlike the other configs, this one is handed over as a JSONObject to a
                    // separate utility rather than stored as a string.
                    SharedPreUtils.setDLConfig(mContext, dlConfig);
                }

                // mediation config
                String mediationConfig = gSwitchObj.optString("mediation_config");
                if (!TextUtils.isEmpty(mediationConfig)) {
                    // The mediation config is stored first and then passed to the audience
                    // instance. When it is absent or empty, nothing is stored and the previous
                    // value stays.
                    LogHelper.e(TAG, "mediation_config : " + mediationConfig);
                    SharedPrefsUtils.getInstance(mContext).setMediationConfig(mediationConfig);

                    // notify Native
                    WeldeDexAudience.getInstance().setMediationConfigJson(mediationConfig);
                } else {
                    LogHelper.e(TAG, "has no config");
                }

            }
        }

        /**
         * Values under 30, including the 0 used by every error path, reuse the stored interval and
         * leave it unchanged. Values of 30 or more are minutes: 45 gives 45 * 60 * 1000 =
         * 2,700,000 ms and stores 45. The product is int arithmetic, exact only up to 35,791.
         */
        private void resetPrioTime(int prioTime) {
            LogHelper.d(TAG, "prioTime  = " + prioTime);
            long intervalTime;
            if (prioTime < 30) {
                intervalTime = SharedPrefsUtils
                        .getInstance(mContext)
                        .getPrioTime();
            } else {
                intervalTime = prioTime * 60 * 1000;
                SharedPrefsUtils
                        .getInstance(mContext)
                        .setPrioTime(prioTime);
            }

            mCallback.sendToStrategy(intervalTime);
        }
    }

    /**
     * 通知StrategyPuller再次拉取策略的callback
     */
    interface SendMessageCallback {
        /**
         * time is the delay in milliseconds before the next MSG_SYNC_PRIORITY.
         */
        void sendToStrategy(long time);
    }
}
