/*
 * Robolectric tests that drive the reporting library from its entry points and check what it
 * reports and stores. Each test starts with IplRun.reset and fetches the IPLPrefStorage singleton.
 * It then initialises the library, either through the private initIPLSDK or through IplRun.init in
 * CAPTURE mode. Next it triggers launches, activity starts or period checks, and calls drain
 * before asserting. The results are read from rows in the PkxCacheProvider record table or from
 * IplRun's captured reports: payloads holds the decoded reports and sent holds the raw envelopes.
 * IplRun.newProcess separates launches, and the storage counters carry across them, so per-launch
 * and per-period limits can be counted.
 */
package com.alvarex.iplclient.basic;

import static com.alvarex.iplclient.IplRun.app;
import static com.alvarex.iplclient.IplRun.drain;
import static com.alvarex.iplclient.IplRun.init;
import static com.alvarex.iplclient.IplRun.payloads;
import static com.alvarex.iplclient.IplRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;

import com.alvarex.iplclient.IplRun;
import com.alvarex.iplclient.delegate.DefaultSender;
import com.alvarex.iplclient.delegate.ISender;
import com.alvarex.iplclient.model.IPLPrefStorage;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.galvotor.demo.NotificationTargetActitity;
import com.galvotor.demo.PoolSampleMainActivity;
import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stump.PkxAudience;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class IPLLibTest {

    /**
     * Preference store the library writes to. It is read back for launch and device-report counts,
     * the referrer, install info and the last status time.
     */
    private IPLPrefStorage storage;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getInstance so that the storage used by the assertions is fetched
        // after the shared state is cleared.
        IplRun.reset();
        storage = IPLPrefStorage.getInstance(app());
    }

    /**
     * Returns the content column of every record row whose stype is ipl_ua and whose ts is at or
     * after since. The millisecond bound goes in as a string because selection arguments are
     * strings. A null cursor gives an empty list.
     */
    private List<String> ipluaRows(long since) {
        Uri records = PkxCacheProvider.getUriByType(app(), PkxCacheProvider.RECORD);
        List<String> out = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(records, null, "stype=? AND ts>=?",
                new String[]{"ipl_ua", String.valueOf(since)}, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow("content")));
            }
        }
        return out;
    }

    /**
     * Returns the object's keys in natural order, so comparing against a literal such as "[a, b,
     * c]" does not depend on JSONObject's iteration order.
     */
    private static List<String> keys(JSONObject jo) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            out.add(it.next());
        }
        out.sort(null);
        return out;
    }

    @Test
    public void sdkInitSendsTheLaunchReportsIntoTheStatsDatabase() throws Exception {
        // The 2 ms pause keeps rows written before this point from sharing the millisecond that
        // since marks, which the ts>=? filter would otherwise include.
        Thread.sleep(2);
        long since = System.currentTimeMillis();
        // initIPLSDK is private and static, so it is called by reflection with a null receiver.
        Method initIPLSDK = PkxAudience.class.getDeclaredMethod("initIPLSDK", android.content.Context.class);
        initIPLSDK.setAccessible(true);
        initIPLSDK.invoke(null, app());
        drain();
        // alive, install referrer, install info, organic, sign, installer, token, device (context) report
        Wait.until(() -> ipluaRows(since).size() >= 8);
        assertEquals(8, ipluaRows(since).size());
        for (String row : ipluaRows(since)) {
            // Each stored row is an encrypted envelope, so only its three keys can be checked
            // here; the last test checks what they contain.
            assertEquals("[a, b, c]", keys(new JSONObject(row)).toString());
        }
        assertEquals(1, storage.getLaunchCount());
        assertTrue(storage.isInstallReferrerExists());
        assertNotNull(storage.getInstallInfo(null));
        assertTrue(storage.getLastStatusReportTime() > 0);
        // One launch produces exactly one device report.
        assertEquals(1, storage.getAFCount());
        assertTrue(IPLLib.getLaunchTime() >= since);
    }

    @Test
    public void activitiesReportTheirActiveLevel() throws Exception {
        // The captured reports are readable by type through IplRun.payloads.
        init(IplRun.CAPTURE);
        Robolectric.buildActivity(PoolSampleMainActivity.class).setup();
        drain();
        // The first activity reports LEVEL_1 and sends one start report; the second activity gives
        // LEVEL_2 below.
        assertEquals("LEVEL_1", IplRun.payloads("ipl_active").get(0).getString("ipl_active"));
        assertEquals(1, IplRun.payloads("ipl_start").size());
        // the period status: sign and installer; token; organic waits for the referrer, which no launch fetched
        assertEquals("r1", IplRun.payloads("ipl_sign").get(0).getString("ipl_sign"));
        assertEquals(1, IplRun.payloads("ipl_installer").size());
        assertEquals(1, IplRun.payloads("ipl_tk").size());
        assertEquals(0, IplRun.payloads("ipl_org").size());

        // A second activity adds one more start report, but no second status, because the period
        // status has already gone out.
        Robolectric.buildActivity(NotificationTargetActitity.class).setup();
        drain();
        assertEquals("LEVEL_2", IplRun.payloads("ipl_active").get(1).getString("ipl_active"));
        assertEquals(2, IplRun.payloads("ipl_start").size());
        assertEquals(1, IplRun.payloads("ipl_sign").size());
        // Every raw report sent decodes into exactly one captured payload.
        assertEquals(payloads().size(), sent.size());
    }

    @Test
    public void installReferrerIsFetchedOnceAndReportedWithTheInstallInfo() throws Exception {
        // The returned parameter is kept so the stored install info's first active time can be
        // compared with it.
        IPLLib.InitParameter parameter = init(IplRun.CAPTURE);
        // a Play store whose referrer service won't bind: nothing stored, retried at the next launch
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // A fake store package and a resolvable referrer service let the referrer client find the
        // service. declareComponentUnbindable then makes the bind fail, so no answer arrives.
        PackageInfo play = new PackageInfo();
        play.packageName = service.getPackageName();
        play.versionName = "9.9";
        play.versionCode = 90000000;
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = service.getPackageName();
        resolve.serviceInfo.name = service.getClassName();
        shadowOf(app().getPackageManager()).installPackage(play);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolve);
        shadowOf(app()).declareComponentUnbindable(service);
        IPLLib.applicationStarted();
        drain();
        // With no referrer stored, no referrer report is sent and the fetch is left for the next
        // launch.
        assertFalse(storage.isInstallReferrerExists());
        assertEquals(0, IplRun.payloads("ipl_install_referrer").size());

        // without the Play store the library answers FEATURE_NOT_SUPPORTED and the code stores an empty referrer
        shadowOf(app().getPackageManager()).deletePackage("com.android.vending");
        // The next applicationStarted counts as a new launch.
        IplRun.newProcess();
        IPLLib.applicationStarted();
        drain();
        JSONObject ref = IplRun.payloads("ipl_install_referrer").get(0);
        assertEquals("", ref.getString("ipl_install_referrer"));
        assertEquals(InstallReferrerResponse.FEATURE_NOT_SUPPORTED, ref.getInt("ipl_ref_rep"));
        assertEquals("", ref.getString("ipl_ref_play_vn"));
        assertEquals(InstallReferrerResponse.FEATURE_NOT_SUPPORTED, storage.getInstallReferrer().getResponseCode());
        // The install info travels as a JSON string inside the report, so it is parsed a second
        // time.
        JSONObject info = new JSONObject(IplRun.payloads("ipl_install_info").get(0).getString("ipl_install_info"));
        assertEquals("r1", info.getString("sign"));
        assertEquals("123", info.getString("lc"));
        assertEquals("", info.getString("referrer"));
        assertEquals("", info.getString("deep_link"));
        assertEquals("", info.getString("installer"));
        assertTrue(info.has("install_time") && info.has("aid"));
        assertEquals(parameter.firstActiveTime, storage.getInstallInfo(parameter).getFirstActiveTimeMillis());

        // On the third launch the referrer and install info are already stored, so neither is
        // reported again. The launch count covers all three launches.
        IplRun.newProcess();
        IPLLib.applicationStarted();
        drain();
        assertEquals(1, IplRun.payloads("ipl_install_referrer").size());
        assertEquals(1, IplRun.payloads("ipl_install_info").size());
        assertEquals(3, storage.getLaunchCount());
    }

    @Test
    public void statusReportsOrganicStateAndToken() throws Exception {
        init(IplRun.CAPTURE);
        // A referrer stored before the launch is used as is. The test expects a referrer with
        // these parameters to mark the user as not organic.
        storage.setInstallReferrer(storage.generateInstallReferrer("utm_source=ads&utm_medium=cpc"));
        IPLLib.applicationStarted();
        drain();
        assertFalse(IPLLib.isOrganicUser());
        assertEquals("notorg", IplRun.payloads("ipl_org").get(0).getString("ipl_org"));
        JSONObject token = IplRun.payloads("ipl_tk").get(0).getJSONObject("ipl_tk");
        assertEquals("[aid, gid, it, ntk, osv]", keys(token).toString());
        // Only the length of the ntk value is checked: 24 characters after trimming.
        assertTrue(token.getString("ntk").trim().length() == 24);

        // a status request before the referrer is known waits for it
        IplRun.reset();
        List<Boolean> answers = new ArrayList<>();
        IPLLib.confirmIsOrganicUser(answers::add);
        assertTrue(answers.isEmpty());
        init(IplRun.CAPTURE);
        IPLLib.applicationStarted();
        drain();
        // The launch stores the empty referrer seen in the referrer test, and the held callback
        // fires once with true.
        assertEquals("[true]", answers.toString());
    }

    @Test
    public void statusAndDeviceReportsKeepTheirPeriods() throws Exception {
        init(IplRun.CAPTURE);
        // The second immediate call falls inside the period, so only one status report is sent.
        IPLLib.tryReportPeriodStatus();
        IPLLib.tryReportPeriodStatus();
        drain();
        assertEquals(1, IplRun.payloads("ipl_sign").size());
        // The last status time is backdated to 25 hours ago, which is past the period, so the next
        // call reports again. Mode 0 is MODE_PRIVATE.
        app().getSharedPreferences("IPLPrefStorage", 0).edit()
                .putLong("last_st_rep_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        IPLLib.tryReportPeriodStatus();
        drain();
        assertEquals(2, IplRun.payloads("ipl_sign").size());
        assertEquals(2, IplRun.payloads("ipl_installer").size());

        // at most two device reports a day, whatever the launches
        for (int i = 0; i < 3; i++) {
            IplRun.newProcess();
            IPLLib.applicationStarted();
            drain();
        }
        assertEquals(3, storage.getLaunchCount());
        assertEquals(2, IplRun.payloads("ipl_afc").size());
    }

    @Test
    public void eachReportIsAnEnvelopeOfKeyDigestWrappedKeyAndCipherText() throws Exception {
        init(IplRun.CAPTURE);
        // LEVEL_6 sends only the active report, so sent holds exactly one envelope.
        IPLLib.reportActive(ISender.ActiveLevel.LEVEL_6);
        drain();
        // LEVEL_6 goes alone, without start and status
        assertEquals(1, sent.size());
        JSONObject plain = payloads().get(0);
        assertEquals("LEVEL_6", plain.getString("ipl_active"));
        assertEquals("2.6.0.0", plain.getString("v"));
        assertTrue(plain.getLong("et") > 0);

        JSONObject envelope = new JSONObject(sent.get(0));
        assertEquals("[a, b, c]", keys(envelope).toString());
        // RSA_PUBLIC_KEY is read by reflection. Field a must be the lowercase hex SHA-1 of the key
        // string's bytes: 20 bytes, or 40 hex characters.
        Field key = DefaultSender.class.getDeclaredField("RSA_PUBLIC_KEY");
        key.setAccessible(true);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(((String) key.get(null)).getBytes())) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), envelope.getString("a"));
        // the AES key wrapped by the 1024-bit RSA key: 128 bytes in hex
        assertTrue(envelope.getString("b").matches("[0-9a-f]{256}"));
        // the report under AES/ECB/PKCS5: whole 16-byte blocks in hex
        int blocks = plain.toString().getBytes("UTF-8").length / 16 + 1;
        assertTrue(envelope.getString("c").matches("[0-9a-f]{" + blocks * 32 + "}"));
    }
}
