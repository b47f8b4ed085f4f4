package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stats.StrategyPuller;
import com.galvotor.stump.FruitFactory;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer;
import testutil.Fresh;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PkxNativeTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private final PkxListener recorder = new PkxListener() {
        @Override public void onLoaded(PkxNative n) { events.add(n.getSource()); }
        @Override public void onError(PkxNative n, CarpError e) { events.add(e.getErrorCode()); }
        @Override public void onClick(PkxNative n) { events.add("click"); }
        @Override public void onDismissed(PkxNative n) { events.add("dismissed"); }
        @Override public void onDisplayed(PkxNative n) { events.add("displayed"); }
    };

    /**
     * A started SDK with new prefs and controllers and no strategy server (so the channels are the
     * asset's), and a foreground activity: the Pangle and GDT loaders size their ads to it.
     */
    public static Activity fresh(Application app, Class<? extends Activity> type) throws Exception {
        StandInServer.stop();
        Fresh.sdk(app);
        ReflectionHelpers.setStaticField(PullRequestController.class, "mRequestController", null);
        UnityPlayer.currentActivity = null; // a Unity screen an earlier test left would be the foreground
        return Robolectric.buildActivity(type).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        fresh(context, Activity.class);
    }

    @Test
    public void nativeAdFillsLoadsAndShows() throws Exception {
        PkxNative pkx = new PkxNative(context, 156788, 2);
        pkx.setPkxCarpListener(recorder);
        pkx.fill();
        // before a strategy pull the pid's defPri "bufv#gdtis" names its channels: one Pangle video, one GDT interstitial
        Wait.until(() -> pkx.getTotal() == 2);
        assertNull(pkx.getCacheForSpecifiedChannel("bub"));
        assertEquals(34, pkx.getCacheForSpecifiedChannel("gdtis").getAdChannelType());

        pkx.load();
        Wait.until(() -> !events.isEmpty());
        assertEquals("bufv", events.get(0));
        assertEquals(33, pkx.getAdChannelType());
        pkx.registerViewForInteraction(null);
        Wait.until(() -> events.contains("dismissed"));
        assertEquals("[bufv, displayed, dismissed]", events.toString());
        assertTrue(pkx.hasShown());

        assertNotNull(pkx.getCache());
        pkx.clearCache();
        assertEquals(0, pkx.getTotal());
        pkx.destroy();
    }

    @Test
    public void errorsOfFillAndLoad() throws Exception {
        ToughLicenseManager.getInstance(context).loadJsonIntoMap(
                "{\"native\":[{\"pid\":\"900001\",\"ad_type\":2,\"gdtid\":\"G1\"},{\"pid\":\"900002\",\"ad_type\":2}]}");
        PkxNative unknown = new PkxNative(context, 900099);
        unknown.setPkxCarpListener(recorder);
        unknown.fill();

        // without a Pangle id the first channel fails, so the GDT ad below it is handed out
        PkxNative gdtOnly = new PkxNative(context, 900001);
        gdtOnly.setPkxCarpListener(recorder);
        gdtOnly.load();
        gdtOnly.load(); // a second load within a second is refused
        Wait.until(() -> events.size() == 3);
        assertEquals("[2002, 1002, gdtis]", events.toString());

        // no channel can load: NO_FILL once every channel has failed
        Thread.sleep(1100); // past the one-second load throttle
        PkxNative none = new PkxNative(context, 900002);
        none.setPkxCarpListener(recorder);
        none.load();
        Wait.until(() -> events.size() == 4);
        assertEquals(CarpError.NO_FILL_ERROR_CODE, events.get(3));
    }

    @Test
    public void channelsFollowThePidType() {
        assertEquals("[bub]", channels(156064));
        assertEquals("[bufv, gdtis]", channels(171542));
        assertEquals("[bub, bufv, gdtis]", channels(156788));
    }

    private String channels(int pid) {
        ConcurrentHashMap<String, StumpFruit<Native>> map = new ConcurrentHashMap<>();
        FruitFactory.createChannels(context, pid, 1, FruitFactory.supportedChannels, map);
        return new java.util.TreeSet<>(map.keySet()).toString();
    }

    @Test
    public void oneControllerPerPidAndStrategyPriorities() throws Exception {
        PullRequestController registry = PullRequestController.getInstance(context);
        IPkxController controller = registry.getPullController(171543, 1);
        assertSame(controller, registry.getPullController(171543, 5));
        assertSame(controller, registry.getPullController(171543));
        registry.clearCache();
        assertNull(registry.getPullController(171543));
        RequestController fresh = (RequestController) registry.getPullController(171543, 1);
        assertNotSame(controller, fresh);

        // the strategy server lists "bufv" for this video pid, which has no defPri: the GDT and banner channels are dropped
        StandInServer.start();
        try {
            SharedPrefsUtils.getInstance(context).setPrioTime(0); // pull now, whenever the last one was
            new StrategyPuller(context).pullStrategy();
            // the mediation config is the pull's last step: once it is stored, no part of the pull runs on into the next test
            Wait.until(() -> !SharedPrefsUtils.getInstance(context).getMediationConfig().isEmpty());
            assertEquals("bufv", SharedPrefsUtils.getInstance(context).getPriority(171543));
        } finally {
            StandInServer.stop();
        }
        fresh.fill();
        Wait.until(() -> fresh.getTotal() == 1);
        assertNull(fresh.getCacheForSpecifiedChannel("bub"));
        assertNotNull(fresh.getCacheForSpecifiedChannel("bufv"));
    }

    @Test
    public void gdtAdLoadsAgainAfterADestroy() throws Exception {
        ToughLicenseManager.getInstance(context).loadJsonIntoMap("{\"native\":[{\"pid\":\"900001\",\"ad_type\":2,\"gdtid\":\"G1\"}]}");
        PkxNative first = new PkxNative(context, 900001);
        first.setPkxCarpListener(recorder);
        first.load();
        Wait.until(() -> events.contains("gdtis"));
        first.destroy(); // releases the loaded ad and the channel's SDK ad

        Thread.sleep(1100); // past the one-second load throttle
        events.clear();
        PkxNative again = new PkxNative(context, 900001);
        again.setPkxCarpListener(recorder);
        again.load();
        Wait.until(() -> events.contains("gdtis"));
    }
}
