/*
 * Gathers package, system and hardware details into one flat JSON object on a worker thread, turns
 * every value into a string, wraps it under a single category key and passes it to
 * IPLLib.reportJson. ready2report only posts the work; reportAntiFraudInfoSync stamps mCurrentTime
 * first, because fillPkgInfoSync measures its time deltas against that stamp. All three fill
 * methods write into the same JSONObject, so a key put twice keeps the later value. Once a report
 * has been handed off without a JSONException, the stored anti-fraud count goes up by one, so the
 * next report's cnt_af is one higher.
 */
package com.alvarex.iplclient.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.cpu.time.AppRunTimeManager;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.PackageUtils;
import com.alvarex.iplclient.utils.ThreadUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AFInfoHelper {
    private static final String TAG = "AFInfoHelper";
    
    /**
     * Sole key of the outer object; every collected field is nested under it.
     */
    private static final String IPL_ANTI_FRAUD_CATEGORY  = "ipl_afc";
    
    /**
     * Payload keys are short codes whose prefix groups them: t_ times, cnt_ counts, osv_ OS
     * versions, pkg_ and v_ package checks, s_ settings, i_ identifiers, and so on.
     */
    private static final String TIME_INSTALL = "t_in";
    private static final String TIME_LAST_UPGRADE = "t_lu";
    private static final String TIME_REPORT_DELAY = "t_rd";
    private static final String TIME_UP = "t_up";
    private static final String TIME_CPU_USAGE = "t_cu";
    private static final String TIME_LAST_LAUNCH_TO_NOW = "t_lltn";
    
    
    private static final String CNT_LAUNCH = "cnt_lnch";
    private static final String CNT_AF = "cnt_af";
    private static final String CNT_PKG = "cnt_pkg";
    
    private static final String OSV_INSTALL = "osv_in";
    private static final String OSV_TOKEN_GEN = "osv_tg";
    private static final String OSV_NOW = "osv_n";
    
    private static final String PKG_VERSION_NAME = "pkg_vn";
    private static final String PKG_VERSION_CODE = "pkg_vc";
    private static final String PKG_LC = "pkg_lc";
    private static final String PKG_PLAY_SIGN = "pkg_plsg";
    private static final String PKG_PLAY_VERSION_NAME = "pkg_plvn";
    private static final String VERIFY_INSTALLER = "v_in";
    private static final String VERIFY_SIGN = "v_sgn";
    
    
    private static final String SETTING_DEV_MODE = "s_dm";
    private static final String SETTING_ROOT = "s_rt";
    private static final String SETTING_IN_PARALLEL = "s_inp";
    private static final String SETTING_LIMIT_GOOGLE_AD_ID = "s_lgai";
    
    private static final String ID_ANDROID = "i_a";
    private static final String ID_IMEI = "i_ei";
    private static final String ID_IMSI =  "i_si";
    private static final String ID_SN = "i_sn";
    private static final String ID_FINGER_PRINT = "i_fp";
    private static final String ID_MMC = "i_mmc";
    private static final String ID_GOOGLE_AD = "i_ga";
    
    
    private static final String PROMOTE_REFER = "p_ref";
    private static final String PROMOTE_DEEP_LINK = "p_dl";
    
    private static final String HW_MO = "hw_mo";
    private static final String HW_MAN = "hw_ma";
    
    private static final String BATTERY_LEVEL = "ba_l";
    private static final String BATTERY_TEMP = "ba_t";
    private static final String BATTERY_PLUG = "ba_p";
    
    private static final String DISPLAY_DPI = "d_dp";
    private static final String DISPLAY_WIDTH = "d_w";
    private static final String DISPLAY_HEIGHT = "d_h";

    private static final String NET_STAT = "n_s";
    private static final String STORAGE_PERMISSION_GRANTED = "sto_pg";
    private static final String STORAGE_USAGE_PERCENT = "sto_up";
    
    private static final String ENV_LANG = "e_l";
    private static final String ENV_NATION = "e_n";

    /**
     * Shared "now" for one report, in epoch milliseconds; -1 until the first report starts. It is
     * the base for t_rd and t_lltn and for the logged time cost.
     */
    private static long mCurrentTime = -1;
    
    /**
     * Returns at once; the collection and report run later on a ThreadUtils worker, using the
     * captured context.
     */
    public static void ready2report(final Context context) {
        ThreadUtils.postWorker(new Runnable() {
            @Override
            public void run() {
                reportAntiFraudInfoSync(context);
            }
        });
    }
    
    /**
     * Blocking version of the report; it must run off the main thread because the fill methods
     * start processes and query system services.
     */
    private static void reportAntiFraudInfoSync(Context context) {
        // Must come before the fill calls, which subtract other timestamps from this value.
        mCurrentTime = System.currentTimeMillis();
        try {
            JSONObject jo = new JSONObject();

            fillPkgInfoSync(context, jo);
            fillSystemInfoSync(context, jo);
            fillHardwareInfoSync(context, jo);

            // Runs before wrapping, so the nested payload holds only string values.
            convertValuesToString(jo);

            if (Flag.DEBUG_LOG) {
                LogHelper.log(TAG, "full json: %s", jo.toString());
                LogHelper.log(TAG, "Time cost: %d ms", System.currentTimeMillis() - mCurrentTime);
            }

            // Result has the shape {"ipl_afc": {"t_in": "...", ...}}.
            JSONObject joFinal = new JSONObject();
            joFinal.put(IPL_ANTI_FRAUD_CATEGORY, jo);

            IPLLib.reportJson(joFinal);

            // Reached only if nothing threw, so a failed fill neither reports nor counts.
            IPLPrefStorage.getInstance(context).addAFCount();
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "fill error", e);
            }
        }
    }

    /**
     * Adds install and upgrade times, version, usage and launch counters, installer, signature,
     * optional referrer and deep link, and Google Play's version and signature.
     */
    private static void fillPkgInfoSync(Context context, JSONObject jo) throws JSONException{
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String pkgName = context.getPackageName();
        try {
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "not pkg", e);
            }
        }
        // If the lookup failed, the t_in, t_lu, t_rd, pkg_vn and pkg_vc keys are left out entirely
        // rather than set empty.
        if (pi != null) {
            jo.put(TIME_INSTALL, pi.firstInstallTime);
            jo.put(TIME_LAST_UPGRADE, pi.lastUpdateTime);
            // Age of the install at report time, in ms; for example an install at 1,000,000 with
            // now at 1,600,000 gives 600,000.
            jo.put(TIME_REPORT_DELAY, mCurrentTime - pi.firstInstallTime);

            // A null versionName leaves the key out, since JSONObject.put with a null value
            // removes the mapping.
            jo.put(PKG_VERSION_NAME, pi.versionName);
            jo.put(PKG_VERSION_CODE, pi.versionCode);
        }

        IPLPrefStorage sp = IPLPrefStorage.getInstance(context);
        jo.put(TIME_CPU_USAGE, AppRunTimeManager.getInstance().getAppUsedTime());
        // Milliseconds between IPLLib's recorded launch time and the start of this report.
        jo.put(TIME_LAST_LAUNCH_TO_NOW, mCurrentTime - IPLLib.getLaunchTime());

        // Read before addAFCount runs, so this counts reports already completed, not the current
        // one.
        jo.put(CNT_AF, sp.getAFCount());
        jo.put(CNT_LAUNCH, sp.getLaunchCount());

        String installer = PackageUtils.getPackageInstaller(context, pkgName);
        // A null installer becomes "", so the key is always present.
        jo.put(VERIFY_INSTALLER, installer == null ? "" : installer);

        jo.put(VERIFY_SIGN, sp.getSign());

        // Referrer and deep link keys appear only when the stored flags say a value exists.
        if (sp.isInstallReferrerExists()) {
            jo.put(PROMOTE_REFER, sp.getInstallReferrer().getReferrer());
        }

        if (sp.isDeepLinkConfirmed()) {
            jo.put(PROMOTE_DEEP_LINK, sp.getDeeplinkContent());
        }
        
        PackageInfo playInfo = PackageInfoHelper.getGooglePlayInfo(context);
        if (playInfo == null) {
            // If no Google Play package info is available, these 
            // values are set to empty 
            jo.put(PKG_PLAY_VERSION_NAME, "");
            jo.put(PKG_PLAY_SIGN, "");
        } else {
            jo.put(PKG_PLAY_VERSION_NAME, playInfo.versionName);
            // The Play package's signature is sent as the MD5 string returned by
            // PackageInfoHelper.
            jo.put(PKG_PLAY_SIGN, PackageInfoHelper.getSignatureMD5(playInfo));
        }
    }

    /**
     * Adds locale, OS versions, third-party package count, ADB, root, ad-tracking and
     * parallel-space signals, and device identifiers.
     */
    private static void fillSystemInfoSync(Context context, JSONObject jo) throws JSONException {
        jo.put(ENV_LANG, BaseInfoHelper.getLocale(context));
        jo.put(ENV_NATION, Locale.getDefault().getCountry());

        IPLPrefStorage sp = IPLPrefStorage.getInstance(context);
        jo.put(OSV_INSTALL, sp.getInstallOSVersion());
        // Filled from the same stored install-time value as osv_in.
        jo.put(OSV_TOKEN_GEN, sp.getInstallOSVersion());
        // Current API level, for comparison with the stored install-time version.
        jo.put(OSV_NOW, Build.VERSION.SDK_INT);

        jo.put(CNT_PKG, PackageInfoHelper.getThirdPartyPkgCntSync(context));
        jo.put(SETTING_DEV_MODE, SystemInfoHelper.adbEnabledInt(context));
        jo.put(SETTING_ROOT, SystemInfoHelper.crabCheckRoot());
        
        // 1 when ad tracking is limited, 0 when not, -1 when the lookup threw.
        jo.put(SETTING_LIMIT_GOOGLE_AD_ID, SystemInfoHelper.checkGoogleAdIDState(context));
        // Class name of the phone service binder, or "error".
        jo.put(SETTING_IN_PARALLEL, SystemInfoHelper.checkParallelSpace());

        jo.put(ID_GOOGLE_AD, GoogleAdIdHelper.getAdId(context));
        jo.put(ID_ANDROID, PackageInfoHelper.getAndroidId(context));
        jo.put(ID_FINGER_PRINT, BaseInfoHelper.getFingerPrint());
        jo.put(ID_SN, BaseInfoHelper.getSN(context));
    }

    /**
     * Adds maker and model, battery, storage, display, network, uptime and the MMC id.
     */
    private static void fillHardwareInfoSync(Context context, JSONObject jo) throws JSONException {
        jo.put(HW_MAN, BaseInfoHelper.getManufacturer(context));
        jo.put(HW_MO, BaseInfoHelper.getModel(context));

        jo.put(BATTERY_LEVEL, HardwareInfoHelper.getBatteryLevel(context));
        jo.put(BATTERY_TEMP, HardwareInfoHelper.getBatteryTemperature(context));
        // A PlugState enum is stored as is; convertValuesToString later turns it into its constant
        // name, such as "ON_BATTERY".
        jo.put(BATTERY_PLUG, HardwareInfoHelper.getPlugState(context));
        
        long memTotal = HardwareInfoHelper.getFileSystemSpace(context);
        // Percent used, truncated by long division: 64,000,000,000 total and 16,000,000,000 free
        // gives 100 - 25 = 75. With no mounted storage both calls return -1, so -100 / -1 = 100
        // and the result is 0.
        jo.put(STORAGE_USAGE_PERCENT, 100 - HardwareInfoHelper.getFreeFileSystemSpace(context) * 100L / memTotal);
        // Sends PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), which convertValuesToString later
        // turns into a string.
        jo.put(STORAGE_PERMISSION_GRANTED, ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        
        jo.put(DISPLAY_HEIGHT, BaseInfoHelper.getHeight(context));
        jo.put(DISPLAY_WIDTH, BaseInfoHelper.getWidth(context));
        jo.put(DISPLAY_DPI, BaseInfoHelper.getDpi(context));
        
        jo.put(NET_STAT, BaseInfoHelper.getNetworkType(context));
        // Seconds since boot, not counting deep sleep.
        jo.put(TIME_UP, HardwareInfoHelper.getUpTime(context));
        jo.put(ID_MMC, BaseInfoHelper.getMmcID());
    }

    /**
     * Check every value in jo must be String. If a value is not String type, it
     * is changed to a String type value.
     * 
     * @param jo
     *            The object we want to check.
     * @throws JSONException
     */
    private static void convertValuesToString(JSONObject jo) throws JSONException {
        for (Iterator<String> iKey = jo.keys(); iKey.hasNext();) {
            String key = iKey.next();
            Object o = jo.get(key);
            if (o instanceof String) {
                continue;
            }

            // Non-string values are replaced by their String.valueOf text, so the long 600000
            // becomes "600000" and true becomes "true"; string values are left as they are.
            jo.put(key, String.valueOf(o));
        }
    }
    
}
