/*
 * Robolectric tests run PromoInterstitial against the server from PromoKit.server. The listener
 * records each callback as a string in events, and the tests check the screen, the started
 * activities and the stats rows that PromoKit.records counts. setUp rebuilds the singletons
 * through PromoKit.fresh and stores an "is" dl_config with switch 1, interval 30 and show_times
 * 10, which the gate test then changes through SharedPreUtils. Loading completes away from the
 * test's flow, so load waits with Wait.until for the first event, while UI work posted to the main
 * looper needs idle. Further tests cover InterstitialStrategy's gates, grey-image decoding, a 304
 * reply, sparse JSON and empty or missing network data.
 */
package com.weldedex.promo.sf.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.galvotor.CarpError;
import com.galvotor.common.tough.R;
import com.weldedex.promo.PromoKit;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.sf.stump.Model;
import com.weldedex.promo.sf.stump.Sf;
import com.weldedex.promo.xv.ImageLoaderHelper;
import com.weldedex.promo.xv.SharedPreUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PromoInterstitialTest {

    /**
     * Holds the grey PNG and the directory for promo_ads.json; JUnit deletes both after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one string, with errors carrying their code, so tests compare the
     * whole sequence, such as "[loaded]" or "[error 1001]".
     */
    private final InterstitialPromoListener listener = new InterstitialPromoListener() {
        @Override
        public void onDisplayed(Sf sf) {
            events.add("displayed");
        }

        @Override
        public void onDismissed(Sf sf) {
            events.add("dismissed");
        }

        @Override
        public void onError(Sf sf, CarpError error) {
            events.add("error " + error.getErrorCode());
        }

        @Override
        public void onLoaded(Sf sf) {
            events.add("loaded");
        }

        @Override
        public void onClicked(Sf sf) {
            events.add("clicked");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server must run before fresh, which waits for InitPromo to finish initialising and
        // then clears the controller, prefs and stats singletons so they use this test's app.
        PromoKit.server();
        PromoKit.fresh(app);
        // the interstitial part of the strategy's dl_config (stubs/server/strategy.json)
        SharedPreUtils.setDLConfig(app, new JSONObject(
                "{\"is\":{\"sid\":171542,\"switch\":1,\"new\":0,\"interval\":30,\"show_times\":10}}"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses a new PromoInterstitial each time and blocks until at least one event has arrived.
     * Callers then assert on that first outcome.
     */
    private PromoInterstitial load() throws Exception {
        PromoInterstitial ad = new PromoInterstitial(app);
        ad.setListener(listener);
        ad.load();
        Wait.until(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void loadsShowsThroughTheGatesAndOpensPlayOnTap() throws Exception {
        PromoInterstitial ad = load();
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.isReadyToShow());

        // The first show is refused with error 4000 and starts nothing. The second starts
        // InterstitialActivity and raises the show count to 1. Together these match the failed and
        // successful show rows awaited at the end.
        ad.show();
        idle();
        assertEquals("error 4000", events.get(1));
        ad.show();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, SharedPreUtils.getDLIsShowNum(app));

        // With a package named com.android.vending installed, the tap below opens a market intent
        // aimed at that package.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);

        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        InterstitialActivity activity = screen.get();
        // Waits for the close button to become visible, after which the displayed event has been
        // sent.
        Wait.until(() -> activity.findViewById(R.id.iv_close).getVisibility() == View.VISIBLE);
        assertTrue(events.contains("displayed"));
        // the background is fitted inside the screen less the padding dimension on each side
        int room = app.getResources().getDisplayMetrics().widthPixels
                - 2 * app.getResources().getDimensionPixelSize(R.dimen.dl_is_bg_padding_left_right);
        int width = activity.findViewById(R.id.iv_is_bg).getLayoutParams().width;
        // The width must be positive and must not exceed the screen width less both paddings.
        assertTrue("width " + width, width > 0 && width <= room);

        // Tapping the root opens the market details page for the promoted package and reports
        // clicked.
        activity.findViewById(R.id.rl_parent).performClick();
        idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.example.promo.game", market.getDataString());
        assertTrue(events.contains("clicked"));

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        // dismissed is asserted as the last event only after the activity has been paused, stopped
        // and destroyed and the looper has idled.
        screen.pause().stop().destroy();
        idle();
        assertEquals("dismissed", events.get(events.size() - 1));
        // Stats rows appear asynchronously, so this polls until there is one failed and one
        // successful show row, one tctp row and one tke row with co 200.
        Wait.until(() -> PromoKit.records(app, "\"key\":\"show\"", "\"fail\":1") == 1
                && PromoKit.records(app, "\"key\":\"show\"", "\"fail\":0") == 1
                && PromoKit.records(app, "\"key\":\"tctp\"") == 1
                && PromoKit.records(app, "\"key\":\"tke\"", "\"co\":200") == 1);
    }

    @Test
    public void eachGateBlocksWithItsCode() throws Exception {
        // strategy(data) returns true when a gate blocks and false when the ad may show.
        Data data = new Data("lic", "log", 171542, "native",
                new JSONObject("{\"id\":7,\"pkg\":\"com.example.promo.game\",\"description\":\"{\\\"description\\\":[]}\"}"));
        SharedPreUtils.setDLIsSwitch(app, 2); // non-organic users only; this user is organic
        assertTrue(new InterstitialStrategy(app, InterstitialStrategy.IS).strategy(data));
        SharedPreUtils.setDLIsSwitch(app, 1);
        // With switch 1, the first attempt blocks and stores 1 as the new-user value. A fresh
        // strategy then passes, and after its show() the next one is blocked by the 30-minute
        // interval.
        assertTrue(new InterstitialStrategy(app, InterstitialStrategy.IS).strategy(data)); // the first attempt
        assertEquals(1, SharedPreUtils.getDLIsNewUser(app));
        InterstitialStrategy passing = new InterstitialStrategy(app, InterstitialStrategy.IS);
        assertFalse(passing.strategy(data));
        passing.show();
        assertTrue(new InterstitialStrategy(app, InterstitialStrategy.IS).strategy(data)); // within 30 minutes

        SharedPreUtils.setDLConfig(app, new JSONObject(
                "{\"is_no\":{\"switch\":3,\"new\":1,\"interval\":0,\"show_times\":2}}"));
        // The IS_NO_AD config caps shows at 2. A count of 2 recorded for today blocks.
        SharedPreUtils.setDLIsShowNumNoAd(app, 2);
        InterstitialStrategy capped = new InterstitialStrategy(app, InterstitialStrategy.IS_NO_AD);
        int today = capped.calendar.get(Calendar.DAY_OF_MONTH);
        SharedPreUtils.setDLIsShowDayNoAd(app, today);
        assertTrue(capped.strategy(data));
        // today % 28 + 1 never equals today: 5 gives 6 and 28 gives 1. Stamping the count with
        // another day lets the next strategy pass and reset the count to 0.
        SharedPreUtils.setDLIsShowDayNoAd(app, today % 28 + 1); // another day starts the count again
        InterstitialStrategy nextDay = new InterstitialStrategy(app, InterstitialStrategy.IS_NO_AD);
        // Sharing capped's calendar makes both strategies compare against the same current day.
        nextDay.calendar = capped.calendar;
        assertFalse(nextDay.strategy(data));
        assertEquals(0, SharedPreUtils.getDLIsShowNumNoAd(app));
        // With the interval cleared and the is count at its cap of 10, an IS strategy on the other
        // day passes and resets that count to 0.
        SharedPreUtils.setDLIsTimeInterval(app, 0);
        SharedPreUtils.setDLIsShowNum(app, 10); // the "is" cap, reached the day before
        SharedPreUtils.setDLIsShowDayNoAd(app, today % 28 + 1);
        InterstitialStrategy isNextDay = new InterstitialStrategy(app, InterstitialStrategy.IS);
        isNextDay.calendar = capped.calendar;
        assertFalse(isNextDay.strategy(data));
        assertEquals(0, SharedPreUtils.getDLIsShowNum(app));

        // Each blocking gate above writes one show row whose fail field is its code. This waits
        // for one row each for codes 5, 1, 2 and 3.
        for (int code : new int[]{5, 1, 2, 3}) {
            Wait.until(() -> PromoKit.records(app, "\"key\":\"show\"", "\"fail\":" + code) == 1);
        }
    }

    @Test
    public void aGreyImageIsNotDecodedAsAnAlphaMask() throws Exception {
        File png = tmp.newFile("grey.png");
        // A single-channel 4x4 PNG loaded with the default options must come back as ARGB_8888,
        // not as an alpha-only bitmap.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY), "png", png);
        Bitmap shown = ImageLoaderHelper.getInstance(app).loadImageSync("file://" + png.getPath(), ImageLoaderHelper.getDefaultOptions());
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
    }

    @Test
    public void aListNotModifiedSinceTheLastLoadIsNoFill() throws Exception {
        load();
        PromoKit.set(InterstitialControler.class, "mInstance", null); // a new cache, the last load's time kept
        events.clear();
        // The repeated load is answered with error 1001, and a tke row records co 304.
        load();
        assertEquals("[error 1001]", events.toString());
        Wait.until(() -> PromoKit.records(app, "\"key\":\"tke\"", "\"co\":304") == 1);
        PromoKit.fresh(app); // the app starts again with no list: it is loaded whole
        events.clear();
        load();
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void aPageWithoutItsListAndAnEntryWithoutItsPairsParse() throws Exception {
        // A page holding only total gives an empty list rather than an error. A description with
        // no pairs gives a null background image.
        assertTrue(new Model("lic", "log", 171542, "native", 1, 20, new JSONObject("{\"total\":0}")).getAdList().isEmpty());
        assertNull(new Data("lic", "log", 171542, "native", new JSONObject("{\"id\":7,\"description\":\"{}\"}")).getBkgImg());
    }

    @Test
    public void noNetworkAndAnEmptyListLoadNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the load ends with error 1000.
        shadowOf(cm).setActiveNetworkInfo(null);
        PromoInterstitial ad = load();
        assertEquals("[error 1000]", events.toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        File data = tmp.getRoot();
        // Puts an empty-list response into the directory named by pkx.server.data. The finally
        // block restores the previous value, so later tests in the same JVM see the usual data.
        Files.write(new File(data, "promo_ads.json").toPath(), ("{\"responseHeader\":{\"status\":200},"
                + "\"response\":{\"datas\":{\"logId\":\"e\",\"total\":0,\"list\":[]}}}").getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("pkx.server.data");
        System.setProperty("pkx.server.data", data.getPath());
        try {
            events.clear();
            ad.load();
            Wait.until(() -> PromoKit.records(app, "\"key\":\"nodl\"", "\"sid\":171542") == 1);
        } finally {
            if (before == null) System.clearProperty("pkx.server.data");
            else System.setProperty("pkx.server.data", before);
        }
        // An empty list writes a nodl row but reports nothing to the listener and leaves nothing
        // ready to show.
        idle();
        assertTrue(events.isEmpty());
        assertFalse(ad.isReadyToShow());
    }
}
