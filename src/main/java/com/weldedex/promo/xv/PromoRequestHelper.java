/*
 * Fetches one page of promotional entries from a remote endpoint and delivers the result as a
 * Model through a ToughRestCallback. loadNetAd calls onStart, fails immediately when there is no
 * network, and otherwise builds the query on ToughThreadPool and issues a GET that carries the
 * last-modified time stored for the sid. Each outcome (parsed success, parse failure, non-200
 * reply, transport failure, bad URL) calls the callback once and then reports the elapsed time
 * through PromoReportHelper.reportTkEnd. The endpoint is kept in a static field that
 * setEnvironment switches.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.os.SystemClock;

import com.galvotor.CarpError;
import com.galvotor.network.NameValuePair;
import com.galvotor.network.URLEncodedUtils;
import com.galvotor.stump.HttpParamsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.ToughRequestHelper;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.ToughThreadPool;
import com.galvotor.stump.Utils;
import com.weldedex.promo.sf.stump.Model;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description - 广告请求
 */
public class PromoRequestHelper {

    private final static String TAG = PromoRequestHelper.class.getSimpleName();

    // 默认页大小
    private final static String DEFAULT_PAGE_SIZE = "20";

    private static final String KEY_SID = "sid";

    private static final String KEY_STYPE = "sType";

    private static final String KEY_PAGE_NUMBER = "pn";

    private static final String KEY_PAGE_SIZE = "ps";

    private static final String KEY_RES = "res";

    private static final String KEY_DL_TYPE = "dllv";

    /**
     * Negative codes keep internal failures distinct from HTTP statuses in the co field of
     * request-end reports.
     */
    private static final int CODE_JSON_EX = -101;

    private static final int CODE_URL_EX = -102;

    private static final String URL_PROD = "https://api.example/nova/slot/getDlAd?";

    private static final String URL_TEST = "https://sandbox.example:443/adunion/slot/getDlAd?";

    /**
     * Shared static endpoint, set to production by default; loadNetAd reads it at call time, so
     * setEnvironment affects only later loads.
     */
    private static String requestUrl = URL_PROD;

    private final static String XXHDPI_ICON = "244*244,170*170,108*108";
    private final static String XXHDPI_BANNER = "1080*460";
    /**
     * Sizes as width*height pairs; XXHDPI_ALL joins the banner size with the three icon sizes and
     * is sent as res.
     */
    private final static String XXHDPI_ALL = "1080*460,244*244,170*170,108*108";

    private static final String KEY_PK = "pk";

    // 设置环境
    public static void setEnvironment(final String environment) {
        // prod selects production, and dev or test select the sandbox; any other value leaves
        // requestUrl unchanged, and a null value throws at equals.
        if (!environment.equals("prod")) {
            if ("dev".equals(environment) || "test".equals(environment)) {
                requestUrl = URL_TEST;
            }
        } else {
            requestUrl = URL_PROD;
        }

    }

    /**
     * Defaults: type native, page 1, the current endpoint, an empty cacheKey and download type
     * normal.
     */
    public static void loadNetAd(final Context context, final int sid, ToughRestCallback<Model> callback) {
        loadNetAd(context, sid, "native", 1, requestUrl, "", "normal", callback);
    }

    private static void loadNetAd(
            final Context context,
            final int sid,
            final String sType,
            final int pageNo,
            final String requestUrl,
            final String cacheKey,
            final String dlType,
            final ToughRestCallback<Model> callback) {

        // onStart comes before the network check, so when offline the callback gets onStart and
        // then onFail synchronously.
        callback.onStart();

        // The license is read on the caller's thread and captured both for the query and for the
        // Model.
        final String license = ToughLicenseManager.getInstance(context).getLicense();

        if (!Utils.checkNetWork(context)) {
            callback.onFail(CarpError.NETWORK_ERROR_CODE, CarpError.NETWORK_ZC_ERROR.getErrorMessage());
            return;
        }

        // Everything below runs on the pool, so later callbacks are not raised within this call.
        ToughThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // elapsedRealtime is monotonic, so the tsi duration is unaffected by wall-clock
                // changes.
                final long startTime = SystemClock.elapsedRealtime();

                try {
                    List<NameValuePair> paramPairs = HttpParamsHelper.commonParams(context, license);
                    String playFlag = Utils.isAppInstalled(context, "com.android.vending") ? "1" : "0";
                    // play(int)是否有playstore应用 1=有, 0=没有
                    paramPairs.add(new NameValuePair("play", playFlag));
                    paramPairs.add(new NameValuePair(KEY_RES, XXHDPI_ALL));
                    paramPairs.add(new NameValuePair(KEY_PAGE_SIZE, DEFAULT_PAGE_SIZE));
                    // Page number and sid are sent as strings; page size is always 20.
                    paramPairs.add(new NameValuePair(KEY_PAGE_NUMBER, String.valueOf(pageNo)));
                    paramPairs.add(new NameValuePair(KEY_SID, String.valueOf(sid)));
                    paramPairs.add(new NameValuePair(KEY_STYPE, sType));
                    paramPairs.add(new NameValuePair(KEY_DL_TYPE, dlType));
                    paramPairs.add(new NameValuePair(KEY_PK, SharedPrefsUtils.getInstance(context).getDlDlhPKRequest()));

                    String params = URLEncodedUtils.format(paramPairs);
                    // requestUrl already ends in ?, so the encoded parameters are appended
                    // directly.
                    final URL requestURL = new URL(requestUrl + params);
                    LogHelper.d(TAG, "dl load Url ->" + requestURL.toString());

                    // The third argument is the last-modified time saved for this sid after its
                    // previous success.
                    ToughRequestHelper.get(requestURL, new ToughRequestHelper.RestCallBack() {
                        @Override
                        public void onSuccess(int code, ToughRequestHelper.JsonResponse response) {

                            // Only a 200 with a response is parsed; any other code, such as 304 or
                            // 500, is treated as no fill.
                            if (code == HttpURLConnection.HTTP_OK && response != null) {
                                try {
                                    JSONObject responseJSON = response.response;
                                    // A missing datas object throws JSONException into the
                                    // parse-failure branch, while a missing logId gives "" and
                                    // reportTkEnd then omits logid.
                                    JSONObject jHome = responseJSON.getJSONObject("datas");
                                    String logID = jHome.optString("logId");
                                    LogHelper.i(TAG, "dl load logID : " + logID + ", response ->" + responseJSON.toString());

                                    // The page size is parsed back from the string constant,
                                    // giving 20.
                                    Model adModel = new Model(license, logID, sid, sType, pageNo, Integer.parseInt(DEFAULT_PAGE_SIZE), jHome);
                                    callback.onSuccess(code, adModel);

                                    // The last-modified time is stored only after a successful
                                    // parse, so a failed parse keeps the earlier value.
                                    long lsModify = response.lastModified;
                                    SharedPrefsUtils.getInstance(context).setDataLsServerTime(sid, lsModify);
                                    PromoReportHelper.reportTkEnd(context, sid, code, SystemClock.elapsedRealtime() - startTime, logID);
                                } catch (JSONException ex) {
                                    LogHelper.d(TAG, "dl load sType :" + sType + ",parse JsonException :", ex);
                                    callback.onFail(CarpError.SERVER_ERROR_CODE, CarpError.SERVER_ZC_ERROR.getErrorMessage());
                                    PromoReportHelper.reportTkEnd(context, sid, CODE_JSON_EX, SystemClock.elapsedRealtime() - startTime, null);
                                }
                            } else {
                                // A 304 (no newer list than the last one) brings no ads: no fill.
                                callback.onFail(CarpError.NO_FILL_ERROR_CODE, CarpError.NO_FILL.getErrorMessage());
                                PromoReportHelper.reportTkEnd(context, sid, code, SystemClock.elapsedRealtime() - startTime, null);
                            }
                        }

                        @Override
                        public void onFail(int code, String errorMessage) {
                            LogHelper.d(TAG, "dl load sType :" + sType + ", parse failed: " + errorMessage);
                            // The callback sees a generic internal error, but the stats report
                            // keeps the original failure code.
                            callback.onFail(CarpError.INTERNAL_ERROR_CODE, CarpError.INTERNAL_ZC_ERROR.getErrorMessage());
                            PromoReportHelper.reportTkEnd(context, sid, code, SystemClock.elapsedRealtime() - startTime, null);
                        }
                    }, SharedPrefsUtils.getInstance(context).getDataLsServerTime(sid));

                } catch (MalformedURLException ex) {
                    LogHelper.d(TAG, "dl load sType :" + sType + ", parse exception.", ex);
                    callback.onFail(CarpError.UNKNOWN_ERROR_CODE, CarpError.UNKNOWN_ZC_ERROR.getErrorMessage());
                    // A malformed URL is reported with code -102.
                    PromoReportHelper.reportTkEnd(context, sid, CODE_URL_EX, SystemClock.elapsedRealtime() - startTime, null);
                }
            }
        });
    }
}
