package com.alvarex.iplclient.basic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.alvarex.iplclient.delegate.DefaultSender;
import com.alvarex.iplclient.delegate.IMobulaReporter;
import com.alvarex.iplclient.delegate.ISender;
import com.alvarex.iplclient.info.AFInfoHelper;
import com.alvarex.iplclient.info.PackageInfoHelper;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Entry of the install/UA report library. init keeps the parameters and the reporter and builds the sender;
 * applicationStarted records the launch, fetches the install referrer once per install (stored in
 * IPLPrefStorage) and sends the install, status and context reports. Every report goes, encrypted by the
 * sender, to the IMobulaReporter given at init.
 */
public class IPLLib {
    private static final String TAG = "IPLLib";

    /** Status (organic, token, sign, installer) is sent at most once in this period. */
    private static final long STATUS_REPORT_PERIOD_MILLIS = 24 * 60 * 60 * 1000L;
    /** At most two context (anti-fraud) reports in this window. */
    private static final long CONTEXT_REPORT_WINDOW_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int CONTEXT_REPORTS_PER_WINDOW = 2;

    private static final String ORGANIC_MEDIUM = "utm_medium=organic";

    public interface ValueCallback<T> {
        void onValueFetched(T fetchedValue);
    }

    public static class InitParameter {
        /** Application context. */
        public final Context context;
        /** Deployment name, e.g. "test"; only logged. */
        public String env;
        public boolean enableDebugLog;
        /** Deferred deep links come from the Facebook SDK; without it the deeplink is confirmed empty. */
        public boolean enableFacebookSDK;
        public String signature;
        public String lc;
        public long firstActiveTime;
        /** Send the context (anti-fraud) report by itself at application start. */
        public boolean autoContextReport;

        public InitParameter(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile Context sContext;
    private static volatile InitParameter sInitParameter;
    private static volatile IMobulaReporter sReporter;
    private static volatile ISender sSender;

    private static volatile long sLaunchTime;
    private static boolean sStarted;
    private static boolean sReferrerFetching;
    private static volatile boolean sOrganic = true;
    private static boolean sOrganicConfirmed;
    private static final List<ValueCallback<Boolean>> sPendingOrganicCallbacks = new ArrayList<>();

    public static synchronized void init(InitParameter parameter, IMobulaReporter reporter) {
        Flag.DEBUG_LOG = parameter.enableDebugLog;
        sContext = parameter.context;
        sInitParameter = parameter;
        sReporter = reporter;
        sSender = new DefaultSender(parameter.context, parameter);
        if (Flag.DEBUG_LOG) {
            LogHelper.d(TAG, "init env=" + parameter.env + " lc=" + parameter.lc);
        }
    }

    public static IMobulaReporter getReporter() {
        return sReporter;
    }

    /**
     * currentTimeMillis of the last applicationStarted, 0 before it.
     */
    public static long getLaunchTime() {
        return sLaunchTime;
    }

    public static void reportJson(JSONObject jsonObject) {
        sSender.reportJson(jsonObject);
    }

    public static void reportActive(ISender.ActiveLevel level) {
        sSender.reportActive(level);
    }

    /**
     * Once per process, after init: records the launch and, on the worker thread, counts it, confirms the deeplink,
     * fetches the install referrer if none is stored yet, and sends the due status and context reports.
     */
    public static void applicationStarted() {
        final Context context;
        final InitParameter parameter;
        synchronized (IPLLib.class) {
            if (sStarted) {
                return;
            }
            sStarted = true;
            context = sContext;
            parameter = sInitParameter;
        }
        sLaunchTime = System.currentTimeMillis();
        sSender.reportAlive();
        ThreadUtils.postWorker(new Runnable() {
            @Override
            public void run() {
                IPLPrefStorage storage = IPLPrefStorage.getInstance(context);
                storage.onLaunch();
                confirmDeeplink(storage, parameter);
                if (storage.isInstallReferrerExists()) {
                    updateOrganic(storage);
                } else {
                    fetchInstallReferrer(context);
                }
                tryReportPeriodStatus();
                if (parameter.autoContextReport) {
                    tryReportContext(context, storage);
                }
            }
        });
    }

    /**
     * The status currently known: organic until a stored referrer or deeplink says otherwise.
     */
    public static boolean isOrganicUser() {
        return sOrganic;
    }

    /**
     * Calls back with the organic status once the install referrer is known: at once if it is, else when it is stored.
     */
    public static void confirmIsOrganicUser(ValueCallback<Boolean> callback) {
        synchronized (IPLLib.class) {
            if (!sOrganicConfirmed) {
                sPendingOrganicCallbacks.add(callback);
                return;
            }
        }
        callback.onValueFetched(sOrganic);
    }

    /**
     * Sends the status (organic, token), sign and installer reports when the last one is a period old or more.
     */
    public static void tryReportPeriodStatus() {
        final ISender sender = sSender;
        final Context context = sContext;
        final InitParameter parameter = sInitParameter;
        ThreadUtils.postWorker(new Runnable() {
            @Override
            public void run() {
                IPLPrefStorage storage = IPLPrefStorage.getInstance(context);
                long now = System.currentTimeMillis();
                synchronized (IPLLib.class) {
                    long last = storage.getLastStatusReportTime();
                    if (last > 0 && now >= last && now - last < STATUS_REPORT_PERIOD_MILLIS) {
                        if (Flag.DEBUG_LOG) {
                            LogHelper.d(TAG, "status reported " + (now - last) + " ms ago, skipped");
                        }
                        return;
                    }
                    storage.setLastStatusReportTime();
                }
                sender.reportStatus();
                if (parameter.signature != null) {
                    sender.reportSign(parameter.signature);
                }
                sender.reportInstaller(context);
            }
        });
    }


    /**
     * Deferred deep links come only from the Facebook SDK, which this build doesn't carry: the deeplink is
     * confirmed empty, so the install info can be built.
     */
    private static void confirmDeeplink(IPLPrefStorage storage, InitParameter parameter) {
        if (storage.isDeepLinkConfirmed()) {
            return;
        }
        if (parameter.enableFacebookSDK) {
            LogHelper.w(TAG, "Facebook SDK not available, deeplink confirmed empty");
        }
        storage.setDeeplinkContent("");
    }

    private static void fetchInstallReferrer(final Context context) {
        synchronized (IPLLib.class) {
            if (sReferrerFetching) {
                return;
            }
            sReferrerFetching = true;
        }
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {
                    ThreadUtils.postWorker(new Runnable() {
                        @Override
                        public void run() {
                            onReferrerResponse(context, client, responseCode);
                        }
                    });
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    if (Flag.DEBUG_LOG) {
                        LogHelper.w(TAG, "referrer service disconnected");
                    }
                    synchronized (IPLLib.class) {
                        sReferrerFetching = false;
                    }
                }
            });
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "referrer client failed", e);
            synchronized (IPLLib.class) {
                sReferrerFetching = false;
            }
        }
    }

    /**
     * OK: the Play referrer. Without the Play store, or when the feature isn't supported, the referrer is generated
     * empty with the response code; any other answer leaves it for the next launch.
     */
    private static void onReferrerResponse(Context context, InstallReferrerClient client, int responseCode) {
        IPLPrefStorage storage = IPLPrefStorage.getInstance(context);
        InstallReferrer referrer = null;
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            referrer = storage.loadReferrerClient(client, responseCode);
        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED
                || PackageInfoHelper.getGooglePlayInfo(context) == null) {
            referrer = storage.generateInstallReferrerWithResponse("", responseCode);
        }
        try {
            client.endConnection();
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "referrer client end failed", e);
        }
        synchronized (IPLLib.class) {
            sReferrerFetching = false;
        }
        if (referrer == null) {
            LogHelper.w(TAG, "install referrer unavailable (" + responseCode + "), retried at next launch");
            return;
        }
        onInstallReferrerFetched(storage, referrer);
    }

    /**
     * Stores the referrer once and sends the referrer and install info reports for it.
     */
    private static void onInstallReferrerFetched(IPLPrefStorage storage, InstallReferrer referrer) {
        synchronized (IPLLib.class) {
            if (storage.isInstallReferrerExists()) {
                return;
            }
            storage.setInstallReferrer(referrer);
        }
        ISender sender = sSender;
        sender.reportInstallReferrer(referrer);
        InstallInfo installInfo = storage.getInstallInfo(sInitParameter);
        if (installInfo != null) {
            sender.reportInstallInfo(installInfo);
        }
        updateOrganic(storage);
    }

    private static void updateOrganic(IPLPrefStorage storage) {
        InstallReferrer referrer = storage.getInstallReferrer();
        String content = referrer == null ? null : referrer.getReferrer();
        String deeplink = storage.getDeeplinkContent();
        boolean organic = (content == null || content.isEmpty() || content.contains(ORGANIC_MEDIUM))
                && (deeplink == null || deeplink.isEmpty());
        List<ValueCallback<Boolean>> pending;
        synchronized (IPLLib.class) {
            sOrganic = organic;
            sOrganicConfirmed = true;
            pending = new ArrayList<>(sPendingOrganicCallbacks);
            sPendingOrganicCallbacks.clear();
        }
        if (Flag.DEBUG_LOG) {
            LogHelper.d(TAG, "organic: " + organic);
        }
        for (ValueCallback<Boolean> callback : pending) {
            callback.onValueFetched(organic);
        }
    }

    /**
     * At most CONTEXT_REPORTS_PER_WINDOW context reports in the window, counted from the stored report times.
     */
    private static void tryReportContext(Context context, IPLPrefStorage storage) {
        long now = System.currentTimeMillis();
        int recent = 0;
        for (long time : storage.getLastTwoContextReportTimeMillis()) {
            if (now >= time && now - time < CONTEXT_REPORT_WINDOW_MILLIS) {
                recent++;
            }
        }
        if (recent >= CONTEXT_REPORTS_PER_WINDOW) {
            if (Flag.DEBUG_LOG) {
                LogHelper.d(TAG, "context reported " + recent + " times in the window, skipped");
            }
            return;
        }
        storage.saveContextReportTimeMillis(now);
        AFInfoHelper.ready2report(context);
    }
}
