/*
 * Persists install-attribution state in one private SharedPreferences file through a lazily
 * created singleton. Install referrer data and deeplink content are each kept at their first
 * confirmed value, because their setters return early once data is present. After both exist,
 * getInstallInfo copies them together with InitParameter values into a snapshot guarded by
 * INSTALL_INFO_EXIST and reads that snapshot from then on. The class also keeps launch, AF and
 * deeplink-retry counters, the install-time OS version, the last status report time and up to two
 * context report times. Writes use apply(), so in-memory values change at once and disk writes
 * happen later.
 */
package com.alvarex.iplclient.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.info.PackageInfoHelper;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * A storage module using SharedPreference. Since it use SharedPreference(IO), you should always call get* methods in
 * non-ui thread, sometime, it's better to return default value directly rather than access IO to get a blocked result.
 */
public class IPLPrefStorage {

    private static final String RECEIVED_TIME = "RECEIVED_TIME";
    private static final String INSTALL_TO_NOW = "INSTALL_TO_NOW";
    private static final String REFERRER_CONTENT = "REFERRER_CONTENT";
    private static final String INSTALL_REFERRER_EXISTS = "INSTALL_REFERRER_EXISTS";
    private static final String REFERRER_CLICK_TIME = "REFERRER_ct";
    private static final String REFERRER_BEGIN_INSTALL_TIME = "REFERRER_bgn_inst";
    private static final String REFERRER_RESPONSE_CODE = "REFERRER_rep";

    private static final String IPL_PREF_STORAGE = "IPLPrefStorage";
    public static final String CONTEXT_REPORT_TIME = "contentReportTime";

    private static final String TAG = "IPLPrefStorage";

    // installTimeMillis -> first_install_time receivedTime -> for
    // InstallReferrer firstActiveTimeMillis -> from init sign -> signature
    // referrer -> Android Install Referrer
    private static final String INSTALL_INFO_EXIST = "installInfoExist";
    private static final String INSTALL_TIME_MILLIS = "installTimeMillis";
    private static final String FIRST_ACTIVE_TIME_MILLIS = "firstActiveTimeMillis";
    private static final String SIGN = "sign";
    private static final String REFERRER = "referrer";
    private static final String DEEPLINK_CONTENT = "deeplinkContent";
    private static final String DEEPLINK_RETRY_COUNT = "deeplinkRetryCount";
    private static final String DEEPLINK_CONFIRMED_TIME = "deeplinkConfirmedTime";
    private static final String DEEP_LINK = "deepLink";
    private static final String DEEP_LINK_FETCHED_TIME = "deepLinkFetchedTime";
    private static final String LC = "lc";
    private static final String ANDROID_ID = "androidId";

    private static final String LAUNCH_CNT = "cnt_l";
    private static final String AF_CNT = "cnt_af";
    private static final String OSV_INSTALL = "osv_in";
    private static final String LAST_STATUS_REPORT_TIME = "last_st_rep_time";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile IPLPrefStorage sInstance;

    private Context context;
    private SharedPreferences sharedPreferences;

    private IPLPrefStorage(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(IPL_PREF_STORAGE,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is kept for the lifetime of the process; later
     * arguments are ignored.
     */
    public static IPLPrefStorage getInstance(Context application) {
        if (sInstance == null) {
            synchronized (IPLPrefStorage.class) {
                if (sInstance == null) {
                    sInstance = new IPLPrefStorage(application);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until setInstallReferrer has stored data. Fields absent from the file fall back
     * to 0, null or RESPONSE_CODE_IPL_DEFINE.
     */
    public InstallReferrer getInstallReferrer() {
        // 仅当数据存在时,返回
        if (isInstallReferrerExists()) {
            long receivedTime = sharedPreferences.getLong(RECEIVED_TIME, 0);
            long startToNow = sharedPreferences.getLong(INSTALL_TO_NOW, 0);
            String content = sharedPreferences.getString(REFERRER_CONTENT, null);
            long clickTime = sharedPreferences.getLong(REFERRER_CLICK_TIME, 0);
            long beginInstallTime = sharedPreferences.getLong(REFERRER_BEGIN_INSTALL_TIME, 0);
            int responseCode = sharedPreferences.getInt(REFERRER_RESPONSE_CODE, InstallReferrer.RESPONSE_CODE_IPL_DEFINE);
            return new InstallReferrer(clickTime, beginInstallTime, responseCode, receivedTime, startToNow, content);
        }
        return null;
    }

    public boolean clearAll() {
        // commit writes synchronously and returns whether it succeeded. It also clears
        // INSTALL_INFO_EXIST, so getInstallInfo can rebuild the snapshot afterwards.
        return sharedPreferences.edit().clear().commit();
    }

    public synchronized boolean isInstallReferrerExists() {
        return sharedPreferences.getBoolean(INSTALL_REFERRER_EXISTS, false);
    }

    public synchronized void setInstallReferrer(InstallReferrer installReferrer) {
        // The first stored referrer wins, and later calls are dropped. installReferrer must be
        // non-null, since its getters are called below.
        if (isInstallReferrerExists()) {
            if (Flag.DEBUG_LOG) {
                LogHelper.i(TAG, "data exists!");
            }
            return;
        }
        if (Flag.DEBUG_LOG) {
            LogHelper.i(TAG, "data confirmed!value is " + (installReferrer.getReferrer() == null ? "null" : installReferrer.getReferrer()));
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(INSTALL_REFERRER_EXISTS, true);
        edit.putLong(RECEIVED_TIME, installReferrer.getReceivedTimeMillis());
        edit.putLong(INSTALL_TO_NOW, installReferrer.getFromInstallToNowTimeMillis());
        edit.putString(REFERRER_CONTENT, installReferrer.getReferrer());
        edit.putLong(REFERRER_CLICK_TIME, installReferrer.getClickTime());
        edit.putLong(REFERRER_BEGIN_INSTALL_TIME, installReferrer.getBeginInstallTime());
        edit.putInt(REFERRER_RESPONSE_CODE, installReferrer.getResponseCode());
        // The exists flag goes in the same editor as the values, so readers see all of them or
        // none.
        edit.apply();
    }

    /**
     * 生成一个InstallReferrer,并且填充为从install到现在时长,以及传入的referrer内容
     */
    public InstallReferrer generateInstallReferrer(String referrer) {
        return generateInstallReferrerWithResponse(referrer, InstallReferrer.RESPONSE_CODE_IPL_DEFINE);
    }

    public InstallReferrer generateInstallReferrerWithResponse(String referrer, int responseCode) {
        long receivedTimeMillis = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        // If the package lookup fails, this stays -1 and the difference becomes receivedTimeMillis
        // + 1. Otherwise, for example, now = 1,000,000 and install = 400,000 give 600,000.
        long firstInstallTime = -1;

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        long fromInstallToNowTimeMillis = receivedTimeMillis - firstInstallTime;
        return new InstallReferrer(responseCode, receivedTimeMillis, fromInstallToNowTimeMillis, referrer);
    }

    /**
     * @param referrerClient referrerClient
     * @return InstallReferrer
     */
    public InstallReferrer loadReferrerClient(InstallReferrerClient referrerClient, int responseCode) {
        // Click and install-begin times come from ReferrerDetails in seconds, while
        // receivedTimeMillis is in milliseconds. On RemoteException the result has an empty
        // referrer and zero click and begin times, but it keeps the given response code.
        long receivedTimeMillis = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        long firstInstallTime = -1;

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        long fromInstallToNowTimeMillis = receivedTimeMillis - firstInstallTime;

        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrer = response.getInstallReferrer();
            long clickTimestampSeconds = response.getReferrerClickTimestampSeconds();
            long beginInstallTimestampSeconds = response.getInstallBeginTimestampSeconds();

            return new InstallReferrer(clickTimestampSeconds, beginInstallTimestampSeconds, responseCode, receivedTimeMillis,
                    fromInstallToNowTimeMillis, referrer);
        } catch (RemoteException e) {
            return new InstallReferrer(responseCode, receivedTimeMillis, fromInstallToNowTimeMillis, "");
        }
    }

    public String getDeeplinkContent() {
        return sharedPreferences.getString(DEEPLINK_CONTENT, null);
    }

    public synchronized void setDeeplinkContent(String deeplinkContent) {
        // Once non-null content is stored, later calls are ignored. A null argument removes the
        // content key, so a later call can still set it, but the confirmed time is written either
        // way.
        if (isDeepLinkConfirmed()) {
            return;
        }
        if (Flag.DEBUG_LOG) {
            LogHelper.i(TAG, "deeplink confirmed!value is " + (deeplinkContent == null ? "null" : deeplinkContent));
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(DEEPLINK_CONTENT, deeplinkContent);
        edit.putLong(DEEPLINK_CONFIRMED_TIME, System.currentTimeMillis());
        edit.apply();
    }

    public synchronized void increaseDeeplinkRetried() {
        // Read and write happen under the lock, and apply updates memory at once, so back-to-back
        // calls each add one.
        int deeplinkRetryCount = sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0);
        sharedPreferences.edit().putInt(DEEPLINK_RETRY_COUNT, deeplinkRetryCount + 1).apply();
    }

    public int getDeeplinkRetried() {
        if (Flag.DEBUG_LOG) {
            LogHelper.i("IPLPrefStorage", sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0) + " retried");
        }
        return sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 0);
    }

    public boolean isDeepLinkConfirmed() {
        // Any non-null content counts as confirmed, including an empty string.
        return getDeeplinkContent() != null;
    }

    public InstallInfo getInstallInfo(IPLLib.InitParameter parameter) {
        // Has three outcomes: read the existing snapshot; build it when both deeplink and referrer
        // are present and recurse once; or return null. The recursion ends because apply has
        // already set INSTALL_INFO_EXIST in memory.
        if (isInstallInfoExist()) {
            InstallInfo installInfo = new InstallInfo();
            installInfo.setInstallTimeMillis(sharedPreferences.getLong(INSTALL_TIME_MILLIS, 0));
            installInfo.setFirstActiveTimeMillis(sharedPreferences.getLong(FIRST_ACTIVE_TIME_MILLIS, 0));
            installInfo.setSign(sharedPreferences.getString(SIGN, null));
            installInfo.setLc(sharedPreferences.getString(LC, null));
            // Referrer and deeplink are read from the live REFERRER_CONTENT and DEEPLINK_CONTENT
            // keys rather than the REFERRER and DEEP_LINK copies. A missing retry count reads as
            // 3.
            installInfo.setReferrer(sharedPreferences.getString(REFERRER_CONTENT, null));
            installInfo.setDeepLink(sharedPreferences.getString(DEEPLINK_CONTENT, ""));
            installInfo.setDeepLinkRetry(sharedPreferences.getInt(DEEPLINK_RETRY_COUNT, 3));
            installInfo.setDeepLinkFetchedTime(sharedPreferences.getLong(DEEP_LINK_FETCHED_TIME, 0));
            installInfo.setAndroidId(sharedPreferences.getString(ANDROID_ID, null));
            return installInfo;
        }

        if (isDeepLinkConfirmed() && isInstallReferrerExists()) {
            generateInstallInfo(parameter);
            return getInstallInfo(parameter);
        }

        return null;
    }

    private synchronized void generateInstallInfo(IPLLib.InitParameter parameter) {
        // Re-checked under the lock so that concurrent callers write the snapshot only once.
        if (isInstallInfoExist()) { // installInfo is already generated
            return;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(INSTALL_TIME_MILLIS, PackageInfoHelper.firstInstallTime(context));
        // Uses the same key onLaunch fills, so the parameter's value replaces the time onLaunch
        // recorded.
        edit.putLong(FIRST_ACTIVE_TIME_MILLIS, parameter.firstActiveTime);
        edit.putString(SIGN, parameter.signature);
        edit.putString(LC, parameter.lc);
        edit.putString(REFERRER, sharedPreferences.getString(REFERRER_CONTENT, null));
        edit.putString(DEEP_LINK, getDeeplinkContent());
        edit.putInt(DEEPLINK_RETRY_COUNT, getDeeplinkRetried());
        edit.putLong(DEEP_LINK_FETCHED_TIME, sharedPreferences.getLong(DEEPLINK_CONFIRMED_TIME, 0));
        edit.putString(ANDROID_ID, PackageInfoHelper.getAndroidId(context));
        // Set in the same editor as the snapshot values, so they become visible together.
        edit.putBoolean(INSTALL_INFO_EXIST, true);
        edit.apply();
    }

    private boolean isInstallInfoExist() {
        return sharedPreferences.getBoolean(INSTALL_INFO_EXIST, false);
    }

    public long[] getLastTwoContextReportTimeMillis() {
        // Returns every stored value in the set's iteration order, which is not sorted;
        // saveContextReportTimeMillis keeps at most two.
        Set<String> stringSet = sharedPreferences.getStringSet(CONTEXT_REPORT_TIME, null);
        if (stringSet == null) {
            return new long[0];
        }
        long[] retVal = new long[stringSet.size()];
        int index = 0;
        for (String str : stringSet) {
            retVal[index++] = Long.valueOf(str);
        }
        return retVal;
    }

    /**
     * Example: stored {100, 200} and saving 300 drops the minimum 100, giving {200, 300}. With a
     * single stored {100}, saving 50 gives {100, 50}. Saving an already stored time shrinks the
     * set, since {100, 200} plus 200 ends as {200}.
     */
    public synchronized void saveContextReportTimeMillis(long timeMillis) {
        long[] currentSavedTimeMillis = getLastTwoContextReportTimeMillis();
        // A fresh set is built because the set returned by getStringSet must not be modified.
        Set<String> toSave = new HashSet<>();

        // empty , add it
        if (currentSavedTimeMillis.length == 0) {
            toSave.add(String.valueOf(timeMillis));
        } else {
            //remove the oldest
            long min = Long.MAX_VALUE;
            for (long millis : currentSavedTimeMillis) {
                toSave.add(Long.toString(millis));
                if (min > millis) {
                    min = millis;
                }
            }
            if (currentSavedTimeMillis.length > 1) {
                toSave.remove(Long.toString(min));
            }
            //add the newest
            toSave.add(Long.toString(timeMillis));
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet(CONTEXT_REPORT_TIME, toSave);
        edit.apply();
    }

    /**
     * 设置上次上报时间到当前
     */
    public void setLastStatusReportTime() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Stores wall-clock milliseconds; getLastStatusReportTime returns 0 until this has run
        // once.
        edit.putLong(LAST_STATUS_REPORT_TIME, System.currentTimeMillis());
        edit.apply();
    }

    /**
     * 获取上次状态上报时间的时间戳
     */
    public long getLastStatusReportTime() {
        return sharedPreferences.getLong(LAST_STATUS_REPORT_TIME, 0);
    }

    public String getSign() {
        // Returns an empty string until a snapshot has stored a signature.
        return sharedPreferences.getString(SIGN, "");
    }

    /**
     * 添加一次AF的数量统计
     */
    public void addAFCount() {
        // Adds one to the stored count, starting from 0 when none exists.
        long cnt = getAFCount();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(AF_CNT, ++cnt);
        editor.apply();
    }

    /**
     * 获得AF相关的计数
     */
    public long getAFCount() {
        return sharedPreferences.getLong(AF_CNT, 0);
    }

    /**
     * 针对启动package相关的统计数据放在该方法中进行统计
     */
    public void onLaunch() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The OS version and first active time are written only on the first launch, because
        // contains is checked first.
        if (!sharedPreferences.contains(OSV_INSTALL)) {
            editor.putInt(OSV_INSTALL, Build.VERSION.SDK_INT);
        }

        if (!sharedPreferences.contains(FIRST_ACTIVE_TIME_MILLIS)) {
            editor.putLong(FIRST_ACTIVE_TIME_MILLIS, System.currentTimeMillis());
        }

        long cnt = getLaunchCount();
        // The launch count goes through a separate editor that is applied before the one above.
        sharedPreferences.edit().putLong(LAUNCH_CNT, ++cnt).apply();
        editor.apply();
    }

    /**
     * 获取launch次数
     */
    public long getLaunchCount() {
        return sharedPreferences.getLong(LAUNCH_CNT, 0);
    }

    /**
     * 界面安装时系统api version
     *
     * @return 0表示还没有统计过
     * @see android.os.Build.VERSION#SDK_INT
     */
    public int getInstallOSVersion() {
        // Returns 0 until onLaunch has run at least once.
        return sharedPreferences.getInt(OSV_INSTALL, 0);
    }
}
