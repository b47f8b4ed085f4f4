/*
 * Covers two paths: strategy pulls and ad clicks. StrategyPuller runs a pull either when it
 * handles MSG_SYNC_PRIORITY or through pullStrategy. A pull stores the reply's priority, wait
 * time, pull interval and configs in SharedPrefsUtils, writes a srce record whose co field holds
 * the outcome code, and queues the next MSG_SYNC_PRIORITY. Other tests check that
 * ToughRequestHelper.get turns a stored last-modified time into a 304, and that PromoCutHandler
 * picks which app opens an ad. Tests that need replies start StandInServer; it is stopped after
 * every test, and the data directory property is cleared.
 */
package com.galvotor.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.galvotor.entity.Data;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughRequestHelper;
import com.weldedex.promo.xv.PromoCutHandler;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testutil.Fresh;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class StrategyAndClickTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs even when a test fails, so a started server and the data directory property do not
     * carry into the next test.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
        System.clearProperty("pkx.server.data");
    }

    /**
     * Counts record rows whose JSON contains key srce followed directly by co with the given code.
     * The pattern needs that field order and a comma after the code.
     */
    private int srcEnd(int code) {
        Uri uri = PkxCacheProvider.getUriByType(app, PkxCacheProvider.RECORD);
        try (Cursor c = app.getContentResolver().query(uri, null, "content LIKE ?",
                new String[]{"%\"key\":\"srce\",\"co\":" + code + ",%"}, null)) {
            return c.getCount();
        }
    }

    /** Runs one pull now, whatever the stored pull time says (a pull still in flight may move it). */
    private StrategyPuller pullNow() throws Exception {
        Fresh.sdk(app);
        // Each call makes a new puller, so hasMessages checks see only what this puller queued.
        StrategyPuller puller = new StrategyPuller(app);
        puller.sendEmptyMessage(StrategyPuller.MSG_SYNC_PRIORITY);
        return puller;
    }

    private StrategyPuller pull() throws Exception {
        // Clearing the prefs file means no stored pull time or strategy from an earlier test
        // remains when pullStrategy runs.
        app.getSharedPreferences("pkx_shared_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        Fresh.sdk(app);
        StrategyPuller puller = new StrategyPuller(app);
        puller.pullStrategy();
        return puller;
    }

    @Test
    public void pullStoresTheServersStrategyAndSchedulesTheNext() throws Exception {
        StandInServer.start();
        StrategyPuller puller = pullNow();
        SharedPrefsUtils prefs = SharedPrefsUtils.getInstance(app);
        // the configs come last (a pull left from an earlier test may report here, but it stores in that test's prefs)
        Wait.until(() -> prefs.getMediationConfig().contains("Mintegral_1") && prefs.getRaterConfig().contains("gp_stars"));
        // For slot 156788 the pull stores a priority string and a wait time of 3000, plus a pull
        // interval of 30 minutes kept in milliseconds as 1,800,000.
        assertEquals("bufv#gdtis", prefs.getPriority(156788));
        assertEquals(3000, prefs.getBuISWaitTime(156788));
        assertEquals(30 * 60 * 1000L, prefs.getPrioTime());
        // A srce record with co 200 marks a successful pull; the loop also waits until the next
        // MSG_SYNC_PRIORITY is queued.
        Wait.until(() -> srcEnd(200) > 0 && puller.hasMessages(StrategyPuller.MSG_SYNC_PRIORITY)); // reported, next pull set
    }

    @Test
    public void failedRequestBadReplyAndNoNetworkAreReportedOrSkipped() throws Exception {
        // Pointing the server address at port 1 on loopback makes the request fail, and that
        // failure is recorded with co -1.
        System.setProperty("pkx.server", "http://127.0.0.1:1");
        pullNow();
        Wait.until(() -> srcEnd(-1) > 0);
        System.clearProperty("pkx.server");

        File dir = Files.createTempDirectory("strategy").toFile();
        // A 200 reply with an empty list and a gSwitch value that is not JSON ends in a record
        // with co -101.
        Files.write(new File(dir, "strategy.json").toPath(),
                "{\"responseHeader\":{\"status\":200},\"response\":{\"datas\":{\"list\":[],\"gSwitch\":\"not json\"}}}".getBytes());
        // The property names the directory that holds this strategy.json.
        System.setProperty("pkx.server.data", dir.getPath());
        StandInServer.start();
        pullNow();
        Wait.until(() -> srcEnd(-101) > 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pull() finishes without queuing another MSG_SYNC_PRIORITY.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(pull().hasMessages(StrategyPuller.MSG_SYNC_PRIORITY));
    }

    @Test
    public void getSendsIfModifiedSinceAndTakesA304() throws Exception {
        StandInServer.start();
        URL url = new URL("https://api.ads.example/nova/slot/getSrcPrio?sid=1");
        AtomicInteger code = new AtomicInteger();
        AtomicLong modified = new AtomicLong();
        ToughRequestHelper.RestCallBack callBack = new ToughRequestHelper.RestCallBack() {
            @Override
            public void onSuccess(int status, ToughRequestHelper.JsonResponse response) {
                code.set(status);
                modified.set(response.lastModified);
            }

            @Override
            public void onFail(int status, String reason) {
                code.set(status);
            }
        };
        // The callback has already run when get returns, so the assertions can read it at once.
        // With 0 as the third argument the reply is a 200, and its lastModified must be positive.
        ToughRequestHelper.get(url, callBack, 0);
        assertEquals(200, code.get());
        assertTrue(modified.get() > 0);
        // Passing that time back yields 304. Both callback branches record the status, so the code
        // is set whichever one the 304 arrives through.
        ToughRequestHelper.get(url, callBack, modified.get());
        assertEquals(304, code.get());
        // Epoch zero formats in the GMT date form used by HTTP date headers.
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", ToughRequestHelper.formatDateToGMT(new java.util.Date(0)));
    }

    @Test
    public void clickOpensTheAppPlayOrABrowser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This Data has openType 1 and a market URL, and it is built with the constructor that
        // takes no timestamp.
        Data data = new Data("lic", 156788, "native", "log",
                new JSONObject().put("pkg", "com.x").put("openType", 1).put("adUrl", "market://details?id=com.x"));

        // Registers a browser package to resolve the market VIEW intent, so a click made before
        // any store package is installed starts that browser.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.x")), browser);
        new PromoCutHandler(activity).handleClick(new ToolDataWrapper(data), false);
        assertEquals("com.android.chrome", shadowOf(app).getNextStartedActivity().getPackage());

        // Once the com.android.vending package is installed, the same click opens it instead. The
        // wrapper then reports isDirectGP as true.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        ToolDataWrapper wrapper = new ToolDataWrapper(data);
        new PromoCutHandler(activity).handleClick(wrapper, false);
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(wrapper.isDirectGP());
    }
}
