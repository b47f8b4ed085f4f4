/*
 * Robolectric tests of the SDK's start-up and the work that follows it. They check the values that
 * the IPL library, the license manager, tracking and AppsFlyer end up with. They check that the
 * install receiver turns a stored click into a report row and drops the click. They also check the
 * content provider's handling of each database path and how LogHelper's traced-call lines render
 * null arguments. All four tests share one Robolectric Application, and the first two begin with
 * Fresh.sdk, so their checks read state left in singletons, shared preferences and the provider.
 * The rows helper counts report rows by a text fragment, which is how the install test sees what
 * was written.
 */
package com.galvotor.stump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alvarex.iplclient.basic.IPLLib;
import com.appsflyer.AppsFlyerLib;
import com.galvotor.ActivityLifecycleMonitor;
import com.galvotor.entity.Data;
import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stats.ToolDataWrapper;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import testutil.Fresh;
import testutil.Wait;

/** The SDK's start as the apps' Application runs it, and the jobs that hang off it. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * The shared Robolectric application; the provider, receivers and preferences read below all
     * hang off it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts RECORD rows whose content contains the given text, by a LIKE query with % on both
     * sides; for example "pkg":"com.x","type":0 matches only a row with that exact run of keys and
     * values. The cursor is closed by try-with-resources.
     */
    private int rows(String text) {
        Uri uri = PkxCacheProvider.getUriByType(app, PkxCacheProvider.RECORD);
        try (Cursor c = app.getContentResolver().query(uri, null, "content LIKE ?", new String[]{"%" + text + "%"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void applicationStartsTheSdkFromItsAsset() throws Exception {
        // A referrer getter with no referrer and channel gp is installed before the start, so the
        // lc checked below can only come from it.
        PkxAudience.setReferrerGet(new PkxAudience.ReferrerGetter() {
            @Override public String getReferrer() { return null; }
            @Override public String getLc() { return "gp"; }
        });
        Fresh.sdk(app);
        // Cleared as soon as the start has run, so no later test sees this getter.
        PkxAudience.setReferrerGet(null);
        // IPLLib's static sInitParameter is read by reflection to see what the start passed to the
        // library.
        IPLLib.InitParameter ipl = ReflectionHelpers.getStaticField(IPLLib.class, "sInitParameter");
        assertEquals("prod", ipl.env); // a release build of the SDK, with the app's channel
        assertEquals("gp", ipl.lc);

        // The license manager must already hold the ids the start loaded: sid 156788 in its set,
        // pid type 1 for 156064, and the interstitial and video sids 171542 and 171543, the same
        // two that MediationTestSupport uses.
        ToughLicenseManager licenses = ToughLicenseManager.getInstance(app);
        assertTrue(licenses.getSids().contains(156788));
        assertEquals(1, licenses.getPidType(156064));
        assertEquals(171542, licenses.getInterstitialSid());
        assertEquals(171543, licenses.getVideoSid());
        assertFalse(licenses.getBuSplashKey().isEmpty());
        // Robolectric's shadow of the application lists its registered receivers, and one must be
        // the install receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof PkxAudience.InstallBroadReceiver));
        // The audience init is awaited through the flag it sets, pkx_audience_init = 1 in
        // video_pref_def, before the tracking key is checked.
        Wait.until(() -> app.getSharedPreferences("video_pref_def", 0).getInt("pkx_audience_init", 0) == 1);
        assertEquals("YOUR_TRACKING_KEY", Tracking.appKey);

        com.unity3d.player.UnityPlayer.currentActivity = null; // left by an earlier test's game activity
        // setup drives the activity through create, start and resume, and the lifecycle monitor
        // must then report it as the foreground activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityLifecycleMonitor.getInstance().getForegroundActivity());

        // AppsFlyer is started by its own call, separate from the start above; its dev key and
        // tracking flag are read from the instance's fields.
        PkxAudience.initAppsflyer(app);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        assertTrue(AppsFlyerLib.getInstance().tracking);
    }

    @Test
    public void installAfterAClickIsReportedAndTheClickRecordDropped() throws Exception {
        Fresh.sdk(app);
        // A click on package com.x with its market URL, stored as a valid click time record; the
        // install of that package below is what consumes it.
        Data data = new Data("lic", 156788, "native", "log", new JSONObject().put("pkg", "com.x").put("adUrl", "market://details?id=com.x"));
        ToolCacheManager.getInstance(app).updateOrInsertValidClickTime(new ToolDataWrapper(data));
        assertEquals(1, ToolCacheManager.getInstance(app).getValidClickTimeRecord("com.x").size());

        // An ACTION_PACKAGE_ADDED broadcast for com.x goes to the registered install receiver, and
        // both of its effects are polled: the click record removed and exactly one report row of
        // type 0 written.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")));
        Wait.until(() -> ToolCacheManager.getInstance(app).getValidClickTimeRecord("com.x").isEmpty());
        Wait.until(() -> rows("\"pkg\":\"com.x\",\"type\":0") == 1);

        // A removal intent handed straight to onPackageAddReceived writes a type 5 row for the
        // same package, so the handler tells added from removed by the intent's action.
        PkxAudience.onPackageAddReceived(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.x")));
        Wait.until(() -> rows("\"pkg\":\"com.x\",\"type\":5") == 1);
    }

    @Test
    public void providerServesEachDatabasePathAndRefusesOthers() {
        // For each table-backed type, one row goes through insert, query, update and delete. Ids
        // of 7000 plus the type keep the rows apart, and the update moves the id to 8000 plus the
        // type, so the delete by the new id proves the update took.
        for (int type : new int[]{PkxCacheProvider.PARSE, PkxCacheProvider.CLICK, PkxCacheProvider.CACHE,
                PkxCacheProvider.RECORD, PkxCacheProvider.PREPARSE, PkxCacheProvider.PREPARSE_CACHE, PkxCacheProvider.BEHAVIOR}) {
            Uri uri = PkxCacheProvider.getUriByType(app, type);
            ContentValues values = new ContentValues();
            values.put("_id", 7000 + type);
            app.getContentResolver().insert(uri, values);
            try (Cursor c = app.getContentResolver().query(uri, null, "_id=?", new String[]{"" + (7000 + type)}, null)) {
                assertEquals(uri.toString(), 1, c.getCount());
            }
            values.put("_id", 8000 + type);
            assertEquals(1, app.getContentResolver().update(uri, values, "_id=?", new String[]{"" + (7000 + type)}));
            assertEquals(1, app.getContentResolver().delete(uri, "_id=?", new String[]{"" + (8000 + type)}));
            // Every table path reports a directory MIME type.
            assertTrue(app.getContentResolver().getType(uri).startsWith("vnd.android.cursor.dir/"));
        }
        // A path the provider does not match gives null from query and -1 from delete.
        Uri unknown = Uri.parse("content://" + app.getPackageName() + ".PkxCacheProvider/nothing");
        assertEquals(null, app.getContentResolver().query(unknown, null, null, null, null));
        assertEquals(-1, app.getContentResolver().delete(unknown, null, null));
        // These three types get URIs but have no table behind them, and they answer like the
        // unknown path: null from query and insert, -1 from delete.
        for (int type : new int[]{PkxCacheProvider.COIN_RECORD, PkxCacheProvider.COIN_ITEM, PkxCacheProvider.NOTIFICATION}) {
            Uri uri = PkxCacheProvider.getUriByType(app, type); // matched, but no table behind it
            assertEquals(null, app.getContentResolver().query(uri, null, null, null, null));
            assertEquals(null, app.getContentResolver().insert(uri, new ContentValues()));
            assertEquals(-1, app.getContentResolver().delete(uri, null, null));
        }
    }

    @Test
    public void tracedCallsTakeNullArguments() {
        // A null may be in either argument and is written as the text null in the joined line,
        // e.g. enter("uri", null) logs "> uri, null'".
        LogHelper.enter("uri", null);
        LogHelper.enterV(null, "headers");
        String log = ShadowLog.getLogsForTag(LogHelper.TAG).toString();
        assertTrue(log.contains("> uri, null'"));
        assertTrue(log.contains("> null, headers'"));
    }
}
