/*
 * Bootstraps a set of ad, attribution, stats and crash-reporting components from one pid/license
 * JSON string, and tracks package installs and removals. A caller runs one of the init methods. It
 * loads the JSON into ToughLicenseManager, creates the process-wide singleton once, and then
 * starts each component in a fixed order, several of which read keys that the JSON supplied.
 * Static fields hold shared settings such as the referrer source, the test-ad flags and the
 * region. Package broadcasts reach onPackageAddReceived, which reports the event and, for fresh
 * installs only, matches cached click records through handleInstall.
 */
package com.galvotor.stump;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.cpu.time.AppRunTimeManager;
import com.selrizo.Grade;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.delegate.IMobulaReporter;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.common.tough.BuildConfig;
import com.galvotor.imageloader.ImageDownloader;
import com.galvotor.pith.policy.VideoSDKSupport;
import com.galvotor.stats.StrategyPuller;
import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stats.ToolStatsCore;
import com.galvotor.stats.ToolStatsHelper;
import com.pkxapps.carp.video.PkxVideoSDK;
import com.weldedex.promo.sf.InitPromo;
import com.weldedex.promo.xv.PromoRequestHelper;
import com.weldedex.unware.WeldeDexAudience;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;

import dgb.FeatureSwitch;
import dgb.RuntimeConfig;
import dgb.io.TokenUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PkxAudience {

    static final String TAG = PkxAudience.class.getSimpleName();

    /**
     * Created at most once, inside init under the class lock; getInstance throws until then.
     */
    private static PkxAudience mInstance;

    /**
     * Holds the application context, since init passes context.getApplicationContext() to the
     * constructor.
     */
    private Context mContext;

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; the product fits in an int before it is widened
     * to long.
     */
    public static final long LISTEN_PKG_ADD_TIME = 24 * 3600 * 1000;

    /**
     * Supplies the referrer and lc values; getReferrer and getLc return null while no getter is
     * set.
     */
    private static ReferrerGetter sGetter;

    public static SparseArray<String[]> stablePriorityMap = new SparseArray<>(1);

    /**
     * Defaults to OVERSEA, so isOversea is true until setRegion changes it.
     */
    private static Region mRegion = Region.OVERSEA;
    /**
     * Both test settings are kept here so their getters report the last value set, even when the
     * video SDK class is absent.
     */
    private static String admobTestDeviceId;
    private static Boolean isAdmobTestUnitId = false;

    /**
     * Fallback listener that initAppsflyer uses when the caller passes none; each callback only
     * logs.
     */
    private static AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            Log.d(TAG, "PKX_TAG onConversionDataSuccess");
        }

        @Override
        public void onConversionDataFail(String s) {
            Log.d(TAG, "PKX_TAG onConversionDataFail : "+ s);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            LogHelper.d(TAG, "onAppOpenAttribution");
        }

        @Override
        public void onAttributionFailure(String s) {
            LogHelper.d(TAG, "onAttributionFailure : " + s);
        }
    };

    /**
     * Runs once per process from init. ToolStatsCore is initialized here, before initIPLSDK later
     * registers a reporter that calls ToolStatsCore.getInstance. The install receiver is
     * registered only from here, so repeated init calls do not register it again.
     */
    private PkxAudience(Context context) {
        mContext = context;
        ToolStatsCore.init(context);
        StrategyPuller puller = new StrategyPuller(context);
        puller.pullStrategy();
        VideoSDKSupport.prepareCommonParams(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerInstallReceiver(context);
        }
    }

    /**
     * Replaces any earlier getter; passing null makes getReferrer and getLc return null again.
     */
    public static void setReferrerGet(ReferrerGetter getter) {
        PkxAudience.sGetter = getter;
    }

    public static String getReferrer() {
        if(null != sGetter) {
            return sGetter.getReferrer();
        }
        return null;
    }

    public static String getLc() {
        if(null != sGetter) {
            return sGetter.getLc();
        }
        return null;
    }

    public static String getAdmobTestDeviceId() {
        return admobTestDeviceId;
    }

    /**
     *  set admob test AdvertisingId.
     * @param admobTestDeviceId  admob test AdvertisingId
     */
    public static void setAdmobTestDeviceId(String admobTestDeviceId)
    {
        PkxAudience.admobTestDeviceId = admobTestDeviceId;
        // The class check lets this run without the optional video SDK on the classpath; the id is
        // stored either way.
        if(Utils.checkClassExist("com.pkxapps.carp.video.PkxVideoSDK")) {
            PkxVideoSDK.setBoomTestDeviceId(admobTestDeviceId);
        }
    }

    public static Boolean getIsAdmobTestUnitId() { return isAdmobTestUnitId; }

    /**
     *  set is use admob test AdvertisingUnitId.
     * @param isTestUnitId  is use admob test AdvertisingUnitId
     */
    public static void setAdmobTestUnitId(Boolean isTestUnitId)
    {
        isAdmobTestUnitId = isTestUnitId;
        // Unlike the device-id setter, any exception from the video SDK call is caught and only
        // printed.
        try {
            if (Utils.checkClassExist("com.pkxapps.carp.video.PkxVideoSDK")) {
                PkxVideoSDK.setBoomTestUnitId(isTestUnitId);
                LogHelper.e("fi", "use admob test Advertising UnitId");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty appLicense keeps whatever license the manager already has. The pid map is
     * loaded under the class lock, the same lock init uses to create the singleton. A
     * JSONException from the load is printed and the rest of init continues.
     */
    private static void initLicense(Context context, JSONObject pidsJson, String appLicense) {
        ToughLicenseManager tlMgr = ToughLicenseManager.getInstance(context);
        if(!TextUtils.isEmpty(appLicense)) {
            tlMgr.setLicense(appLicense);
        }
        try {
            synchronized (PkxAudience.class) {
                tlMgr.loadJsonObjIntoMap(pidsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a pid JSON string on its own, without touching the license or starting any component.
     */
    public static void loadConfigs(Context context, String pidJsonStr) {
        ToughLicenseManager.getInstance(context).loadJsonIntoMap(pidJsonStr);
    }

    /**
     * Turns RuntimeConfig on in prod mode, with debug taken from BuildConfig, and then runs the
     * full init with no license. The three-argument init does not set these flags itself.
     */
    public static void init(Context context, String pidsJson) {
        RuntimeConfig.debug = BuildConfig.DEBUG;
        RuntimeConfig.enabled = true;
        RuntimeConfig.environment = "prod";

        init(context, pidsJson, null);
    }

    /**
     * Reads an asset fully into memory in 4 KB chunks. Any failure, including a missing asset, is
     * logged and gives null. The stream is closed in every case.
     */
    private static String getConfigJSON(Context context, String fileName) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int hasRead = 0;
        byte[] data = new byte[1024 * 4];
        try {
            bis = new BufferedInputStream(context.getAssets().open(fileName));
            while ((hasRead = bis.read(data)) > 0) {
                baos.write(data, 0, hasRead);
            }
        } catch (Exception e) {
            Log.e(TAG, "Initialization fail!!", e);
            return null;
        } finally {
            Utils.closeQuietly(bis);
        }
        return baos.toString();
    }

    /**
     * Loads the pid JSON from the pkx_game_ids.json asset; when that file cannot be read, nothing
     * is initialized at all.
     */
    public static void initWithJsonInAssets(Application context) {
        String sf_json = getConfigJSON(context, "pkx_game_ids.json");
        if (null == sf_json) return;

        init(context, sf_json, null);
    }

    /**
     * Each call repeats every component start below; only the creation of the singleton is
     * guarded. The JSON is parsed first because initBu, initTracking and later steps read keys
     * such as the Bu app id and the tracking key from ToughLicenseManager. A malformed jsonStr is
     * logged, init goes on with what the manager already held, and the raw string is still handed
     * to the video SDK.
     */
    public static void init(Context context, String jsonStr, String appLicense) {
        // Utils is given the application context rather than the context passed in.
        if(context != null) {
            Utils.setContext(context.getApplicationContext());
        }
        if (jsonStr != null) {
            try {
                initLicense(context, new JSONObject(jsonStr), appLicense);
            } catch (JSONException e) {
                Log.e(TAG, "Initialization fail!!", e);
            }
        }

        // Null when neither the context nor its application context is an Application; initBu and
        // initTracking receive this value.
        Application application = getApplicationFromContext(context);

        synchronized (PkxAudience.class) {
            if (null == mInstance) {
                mInstance = new PkxAudience(context.getApplicationContext());
            }
        }

        FeatureSwitch.setEnabled(false);
        initBu(application);
        initTracking(application);
        initVideoSDK(context, jsonStr);
        initAppStartTime(context);

        // Debug tracking of run time follows BuildConfig.DEBUG.
        initAppRuntime(context);
        //init cache path
        ImageDownloader.getInstance().initCachePath(context);
        initIPLSDK(context);
        initGrade(context);
        initCarry(context);

        initWeldeDexAudience(context);
    }

    /**
     * Does nothing when the pid JSON holds no "bu_app_id".
     */
    private static void initBu(Context context) {
        String appId = ToughLicenseManager.getInstance(context).getBuAppId();
        if (!TextUtils.isEmpty(appId)) {
            TTAdManagerHolder.init(context, appId);
        }
    }

    /**
     * The customer user id and IMEI collection are set on the shared instance before init and
     * startTracking are called. A null listener falls back to the logging-only default.
     */
    public static void initAppsflyer(Application application, String key, AppsFlyerConversionListener listener) {
        if(null == application) {
            Log.e(TAG, "application cannot be null, appsflyer data will be abnormal");
            return;
        }
        if (listener == null) listener = appsFlyerConversionListener;
        AppsFlyerLib.getInstance().setCustomerUserId(TokenUtils.getTK(application));
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().init(key, listener, application);
        AppsFlyerLib.getInstance().startTracking(application);
        Log.e(TAG, "AppsFlyerLib.getInstance().startTracking(application)");
    }

    /**
     * Takes the key from the configuration loaded into ToughLicenseManager and returns without
     * starting anything when that configuration has no key.
     */
    public static void initAppsflyer(Application application) {
        String afKey = ToughLicenseManager.getInstance(application.getApplicationContext()).getAfKey();
        if (TextUtils.isEmpty(afKey)) {
            return;
        }
        LogHelper.d(TAG, "init appsflyer");
        initAppsflyer(application, afKey, null);
    }
    /**
     * Does nothing without a tracking key. The channel id comes from the manifest meta-data entry
     * CHANNEL_ID; when that entry is absent or empty, or the package lookup fails, "_default_" is
     * sent instead.
     */
    private static void initTracking(Application application) {
        String trackingKey = ToughLicenseManager.getInstance(application.getApplicationContext()).getTrackingKey();
        if (TextUtils.isEmpty(trackingKey)) {
            return;
        }
        String channelId = "_default_";
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get("CHANNEL_ID");
            if (object != null && !TextUtils.isEmpty(object.toString())) {
                channelId = object.toString();
                LogHelper.d(TAG, "channelId : " + channelId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Tracking.initWithKeyAndChannelId(application, trackingKey, channelId);
    }

    /**
     * The first launch is recorded only once. While the stored first-start time is 0 it is set to
     * now, and every later call updates only the latest start time. For example, the first init
     * writes the first-start value, and a second init leaves it alone and writes the start time.
     */
    private static void initAppStartTime(Context context) {
        SharedPrefsUtils share = SharedPrefsUtils.getInstance(context);
        long f = share.getFirstStartAppTime();
        if (f == 0) {
            share.setFirstStartAppTime(System.currentTimeMillis());
        } else {
            share.setStartAppTime(System.currentTimeMillis());
        }
    }

    /**
     * Not called by init, so apps start crash reporting with their own id. The version name comes
     * from the package info and stays empty if the lookup fails; String.valueOf turns a null
     * versionName into the text "null".
     */
    public static void initBugly(Application application, String appId) {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(application);
        PackageManager packageManager = application.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userStrategy.setAppVersion(String.valueOf(versionName));
        CrashReport.initCrashReport(application, appId, true, userStrategy);
    }

    private static void initCarry(Context context) {
        InitPromo.init(context);
    }

    private static void initGrade(Context context) {
        Grade.init(context);
    }

    private static void initAppRuntime(Context context) {
        AppRunTimeManager.getInstance().init(context, BuildConfig.DEBUG);
        AppRunTimeManager.getInstance().appendOldAppRunTime(0L);
    }

    /**
     * Skipped entirely when the video SDK class is not present. Both callback handlers are empty,
     * so show and click events from the SDK cause no action here.
     */
    private static void initVideoSDK(Context context, String jsonStr) {
        if(!Utils.checkClassExist("com.pkxapps.carp.video.PkxVideoSDK"))
            return;

        PkxVideoSDK.init(context, jsonStr);
        PkxVideoSDK.setCallback(new PkxVideoSDK.Callback() {
            @Override
            public void onStartShow() {
            }

            @Override
            public void onClick(int i, String s) {
            }
        });
    }

    /**
     * firstActiveTime comes from shared prefs, and lc from the app's ReferrerGetter (null without
     * one). UA payloads from the IPL library are forwarded to the stats core as "ipl_ua" events.
     * applicationStarted is called only after init.
     */
    private static void initIPLSDK(Context context) {
        IPLLib.InitParameter initParameter = new IPLLib.InitParameter(context);
        // Debug builds use the test environment with debug logging; release builds use prod.
        initParameter.env = BuildConfig.DEBUG ? "test" : "prod";

        initParameter.enableDebugLog = BuildConfig.DEBUG;
        initParameter.enableFacebookSDK = false;

        initParameter.signature = "r1";
        initParameter.lc = getLc();
        initParameter.firstActiveTime = SharedPrefsUtils.getInstance(context).getIPLSDKInitTime();

        initParameter.autoContextReport = true;

        IPLLib.init(initParameter, new IMobulaReporter() {
            @Override
            public void reportMobula(String mobula) {
                ToolStatsCore.getInstance(context).reportEvent("ipl_ua", mobula, 0);
            }
        });
        IPLLib.applicationStarted();
    }

    /**
     * The install time is set before init on the shared WeldeDexAudience instance. After that, the
     * full-screen pid and the hybrid and protect configuration JSON are copied into it from shared
     * prefs.
     */
    private static void initWeldeDexAudience(Context context) {
        WeldeDexAudience.getInstance().setAppInstallTime(context);
        WeldeDexAudience.getInstance().init(context);
        WeldeDexAudience.getInstance().setFullScreenSid(SharedPrefsUtils.getInstance(context).getFullScreenAdPid());

        String hybridConfig = SharedPrefsUtils.getInstance(context).getGSwitchHybridConfig();
        WeldeDexAudience.getInstance().setHybridDataPipeConfigJson(hybridConfig);

        String protectConfig = SharedPrefsUtils.getInstance(context).getProtectConfig();
        WeldeDexAudience.getInstance().setProtectConfigJson(protectConfig);
    }

    /**
     * Separate from init; without an Application it only logs an error and registers nothing.
     */
    public static void initLifecycleMonitor(Context context) {
        Application application = getApplicationFromContext(context);
        if(null != application) {
            ActivityLifecycleMonitor.getInstance().registerRootLifeCycle(application);
        } else {
            Log.e("PKX_USER", " no application object available, this might affect your income!!");
        }
    }

    /**
     * Returns the context itself when it is an Application, otherwise its application context if
     * that is one. A null context, or a case where neither is an Application, gives null.
     */
    public static Application getApplicationFromContext(Context context) {
        Application appObj = null;
        if(null == context) return null;
        if(context instanceof Application) {
            appObj = (Application) context;
        } else {
            Context c = context.getApplicationContext();
            if(c instanceof Application) {
                appObj = (Application) c;
            }
        }
        return appObj;
    }

    /**
     * Throws IllegalStateException until some init variant has created the singleton.
     */
    public static PkxAudience getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("Please call init first.");
        }
        return mInstance;
    }

    /**
     * The environment string goes to four components. WeldeDexAudience instead gets both of its
     * debug flags from BuildConfig, whatever env is.
     */
    public static void setEnvironment(String env) {
        ToolCacheManager.setEnvironment(env);
        ToolStatsCore.setEnvironment(env);
        StrategyPuller.setEnvironment(env);
        WeldeDexAudience.setDebug(BuildConfig.DEBUG, BuildConfig.DEBUG);
        PromoRequestHelper.setEnvironment(env);
    }

    /**
     * The region is only stored and read back; nothing in this class branches on it.
     */
    @Deprecated
    public static Region getRegion() {
        return mRegion;
    }

    @Deprecated
    public static void setRegion(Region region) {
        mRegion = region;
    }

    @Deprecated
    public static boolean isOversea() {
        return mRegion == Region.OVERSEA;
    }

    public static void reportEvent(String eventName, Bundle properties) {
        try {
            JSONObject desJsonObject = new JSONObject();
            JSONObject targetJsonObject = new JSONObject();

            if (properties != null) {
                Set<String> keys = properties.keySet();
                for(String key : keys) {
                    targetJsonObject.put(key, properties.get(key));
                }
            }

            desJsonObject.put(eventName, targetJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {

    }

    /**
     * Implemented by the host app and installed with setReferrerGet; getLc feeds the lc field of
     * the IPL init parameters.
     */
    public interface ReferrerGetter {
        String getReferrer();
        String getLc();
    }

    public enum Region {
        CHINA,
        OVERSEA
    }

    /**
     * Package broadcasts carry a data string such as package:com.example.app, whose
     * scheme-specific part is com.example.app. A removal is reported with code 5 and goes no
     * further, and any other non-add action only logs. Adds are reported as 1 or 0, and only fresh
     * installs go on to click matching.
     */
    public static void onPackageAddReceived(Context context, Intent intent) {
        if (null == context || null == intent) {
            LogHelper.d(TAG, "Params error.");
            return;
        }
        String action = intent.getAction();
        String pkgName = URI.create(intent.getDataString()).getSchemeSpecificPart();

        if(!Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            LogHelper.d(TAG, "Not ACTION_PACKAGE_ADDED: " + action);

            if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // report package removal
                ToolStatsHelper.reportInstallStatisticsAll(context, pkgName, 5 );
            }

            return;
        }

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        LogHelper.d(TAG, "ACTION_PACKAGE_ADDED, replacing? " + replacing);

        // 1 for an update, 0 for a fresh install
        ToolStatsHelper.reportInstallStatisticsAll(context, pkgName, replacing ? 1 : 0);

        // An update of an app already installed is not matched against click records.
        if(replacing) {
            return;
        }

        handleInstall(context, pkgName);
    }

    /**
     * Reports one install for each cached click record still valid for the package. When there are
     * no records, the install is treated as unrelated to a click and skipped.
     */
    private static void handleInstall(Context context, String pkgName) {
        ToolCacheManager cacheManager = ToolCacheManager.getInstance(context);
        List<ToolDataWrapper> list = cacheManager.getValidClickTimeRecord(pkgName);
        if(null == list || list.size() == 0) {
            LogHelper.d(TAG, "Non-click item, skip.");
            return;
        }

        for(ToolDataWrapper data : list) {
            ToolStatsHelper.reportInstall(context, data);

            // remove data
            cacheManager.removeValidClickRecord(pkgName);

            LogHelper.d(TAG, "install data name :" + data.getData().name + ",  " +
                    "tto = " + data.getData().tto);
        }
    }

    /**
     * Registered at runtime by registerInstallReceiver; it forwards every broadcast unchanged.
     */
    public static class InstallBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.d(TAG, "invoke from dynamic register");
            PkxAudience.onPackageAddReceived(context, intent);
        }
    }

    /**
     * Registers only when both the device and the app's targetSdkVersion are at least API 26 (O).
     * The package data scheme is needed for the filter to match package broadcasts, whose data is
     * a package: URI. Any exception is logged and swallowed, so init continues without the
     * receiver.
     */
    private static void registerInstallReceiver(Context context) {
        try{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            ApplicationInfo appInfo = context.getApplicationInfo();
            if(null == appInfo) {
                return;
            }

            int targetVersion = appInfo.targetSdkVersion;
            if(targetVersion >= Build.VERSION_CODES.O) {
                LogHelper.d(TAG,"both SDK and app target version are 26, dynamic register!");

                IntentFilter intentFlt = new IntentFilter();
                intentFlt.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFlt.addAction(Intent.ACTION_PACKAGE_REMOVED);
                intentFlt.addDataScheme("package");

                context.registerReceiver(new InstallBroadReceiver(), intentFlt);
            }
        } catch (Exception e) {
            LogHelper.w("re", e.getMessage(), e);
        }

    }

    /**
     * Passes Unity ad events straight to ToolStatsHelper.
     */
    public static void reportForUnity(Context context, String extra, String id) {
        ToolStatsHelper.reportUnityAd(context, extra, id);
    }
}
