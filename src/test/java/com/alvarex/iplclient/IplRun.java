package com.alvarex.iplclient;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.delegate.IMobulaReporter;
import com.alvarex.iplclient.info.TokenInfoHelper;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.alvarex.iplclient.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs of the IPL library in tests: a fresh process state, a capturing reporter, the plain reports. */
public final class IplRun {

    /** What the capturing reporter got: the encrypted envelopes, in order. */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    public static final IMobulaReporter CAPTURE = sent::add;

    private IplRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets what earlier tests and the app's own start left in this JVM: IPLLib's process state, the storage and token singletons. */
    public static void reset() throws Exception {
        drain();
        newProcess();
        set(IPLPrefStorage.class, "sInstance", null);
        set(TokenInfoHelper.class, "mIsInitialized", false);
        IPLPrefStorage.getInstance(app()).clearAll();
        ShadowLog.clear();
        sent.clear();
    }

    /** A new launch of the app: the process state goes, the stored state stays. */
    public static void newProcess() throws Exception {
        set(IPLLib.class, "sStarted", false);
        set(IPLLib.class, "sReferrerFetching", false);
        set(IPLLib.class, "sOrganic", true);
        set(IPLLib.class, "sOrganicConfirmed", false);
        Field pending = IPLLib.class.getDeclaredField("sPendingOrganicCallbacks");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
    }

    /** IPLLib.init as PkxAudience calls it, with debug log on (it logs each report before encrypting it) and the given reporter. */
    public static IPLLib.InitParameter init(IMobulaReporter reporter) {
        IPLLib.InitParameter parameter = new IPLLib.InitParameter(app());
        parameter.enableDebugLog = true;
        parameter.signature = "r1";
        parameter.lc = "123";
        parameter.firstActiveTime = 1000L;
        parameter.autoContextReport = true;
        IPLLib.init(parameter, reporter);
        return parameter;
    }

    /** Waits until the IPL worker is idle: each pass waits for a marker queued behind what the tasks before it posted. */
    public static void drain() throws Exception {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            ThreadUtils.postWorker(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    /** The plain reports, from the sender's debug log line "js: {...}". */
    public static List<JSONObject> payloads() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPLLib")) {
            int at = item.msg.indexOf(" js: ");
            if (at >= 0) {
                out.add(new JSONObject(item.msg.substring(at + 5)));
            }
        }
        return out;
    }

    /** The reports carrying key. */
    public static List<JSONObject> payloads(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject jo : payloads()) {
            if (jo.has(key)) {
                out.add(jo);
            }
        }
        return out;
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
