/*
 * Robolectric tests drive Interstitial through fill and show, and record every listener callback
 * in one events list, so each test checks the exact order of present, dismissed and failure codes.
 * Each test starts from a reset SDK with a foreground activity and empty hybrid and protect data
 * pipes. It then changes those pipes, the connectivity shadow or the preferences to reach one gate
 * or one hybrid slot. The channel tests skip Interstitial and drive BuIntersitialManager and
 * GdtIntersitialManager directly, through refresh, getValidCount and poll.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.galvotor.buis.BuIntersitialManager;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.gdtis.GdtIntersitialManager;
import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;
import com.pkxapps.carp.video.PkxVideo;
import com.pkxapps.carp.video.PkxVideoManager;
import com.weldedex.promo.sf.interstitial.InterstitialActivity;
import com.weldedex.promo.sf.interstitial.InterstitialControler;
import com.weldedex.promo.xv.SharedPreUtils;
import com.weldedex.unware.DataPipeMgr;
import com.weldedex.unware.LimitConfigMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Sid used by most tests; both the hybrid and protect JSON and the LIKE pattern in reported
     * embed it, so changing it changes what those lookups match.
     */
    private static final int PID = 171542;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by recorder and channelRecorder. JUnit builds a new instance for each test method, so
     * the list starts empty in every test.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * onShowFail stores the boxed int, so assertEquals(1000, events.get(1)) compares two Integers,
     * while the other callbacks add fixed strings that toString joins as "[present, dismissed]".
     */
    private final InterstitialListener recorder = new InterstitialListener() {
        @Override public void onShowFail(int code) { events.add(code); }
        @Override public void onDismissed() { events.add("dismissed"); }
        @Override public void onPresent() { events.add("present"); }
        @Override public void onClicked() { events.add("click"); }
    };
    /**
     * Bound to every Interstitial built here; the GDT test finishes it so that a different
     * activity becomes the foreground.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reuses PkxNativeTest's reset, which stops the strategy server, so the channels come from
        // the bundled asset config.
        activity = PkxNativeTest.fresh(context, Activity.class);
        // Empty arrays clear any hybrid order or show interval, so each test starts ungated and
        // parses its own JSON afterwards.
        DataPipeMgr.parseHybridDataPipe(context, "[]");
        DataPipeMgr.parseProtectDataPipe(context, "[]");
    }

    /**
     * The listener is set before any fill or show, so no callback can be missed.
     */
    private Interstitial interstitial(int pid) {
        Interstitial is = new Interstitial(activity, pid);
        is.setInterstitialListener(recorder);
        return is;
    }

    /** Whether an interstitial show report with this code has landed in the stats database. */
    private boolean reported(String key, String code) {
        // The LIKE pattern needs key, sid and co next to each other in that order. For example,
        // key isse and code 623 match content containing "key":"isse","sid":171542,"co":"623". A
        // record with its fields in another order would not match.
        try (Cursor c = context.getContentResolver().query(PkxCacheProvider.getUriByType(context, PkxCacheProvider.RECORD),
                null, "content LIKE ?", new String[]{"%\"key\":\"" + key + "\",\"sid\":" + PID + ",\"co\":\"" + code + "\"%"}, null)) {
            // The null check covers a provider that returns no cursor; try-with-resources skips
            // close on null and closes a real cursor.
            return c != null && c.getCount() > 0;
        }
    }

    @Test
    public void showsACachedPangleVideo() throws Exception {
        Interstitial is = interstitial(PID);
        is.fill();
        // fill is asynchronous. A total of 2 means both channels that PkxNativeTest lists for this
        // pid have cached an ad.
        Wait.until(() -> is.getPkxNative().getTotal() == 2);
        is.show();
        Wait.until(() -> events.contains("dismissed"));
        // A plain show gives exactly present, then dismissed, with no click or failure code in
        // between.
        assertEquals("[present, dismissed]", events.toString());
        // A successful show stores its time, which the interval gate in gatesAnswerWithTheirCodes
        // reads.
        assertTrue(SharedPrefsUtils.getInstance(context).getLastShowTime(PID) > 0);
    }

    @Test
    public void gatesAnswerWithTheirCodes() throws Exception {
        // shown 30 s ago with a 60 s interval: blocked
        DataPipeMgr.parseProtectDataPipe(context, "[{\"sid\":" + PID + ",\"org\":{\"interval\":60},\"non\":{\"interval\":60}}]");
        // Moves the last show 30000 ms back, half of the 60-second interval, so the interval gate
        // refuses this show.
        SharedPrefsUtils.getInstance(context).setLastShowTime(PID, System.currentTimeMillis() - 30000);
        Interstitial is = interstitial(PID);
        is.show();
        // Asserted with no wait: the interval refusal reaches the listener before show returns.
        assertEquals("[2001]", events.toString());
        // The refusal is also written to the stats provider under key isse with co 623, which
        // happens asynchronously, hence the wait.
        Wait.until(() -> reported("isse", "623"));

        // Removing the interval lets the next show get past that gate to the network check.
        DataPipeMgr.parseProtectDataPipe(context, "[]");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the third show can run with the network restored.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        is.show();
        // This failure arrives asynchronously, so the test waits for a second event before reading
        // index 1.
        Wait.until(() -> events.size() == 2);
        assertEquals(1000, events.get(1));

        shadowOf(cm).setActiveNetworkInfo(network);
        is.show(); // nothing filled
        Wait.until(() -> events.size() == 3);
        // With the network back and nothing filled in this test, show answers 1001, and the report
        // below carries co 600.
        assertEquals(1001, events.get(2));
        Wait.until(() -> reported("isse", "600"));
    }

    @Test
    public void hybridOrderRotatesThroughItsSlots() throws Exception {
        // The order lists three slots that fills and shows visit in turn; v_sid 171543 is the
        // video pid that the v slot uses.
        DataPipeMgr.parseHybridDataPipe(context, "[{\"sid\":" + PID + ",\"switch\":1,\"user_type\":1,"
                + "\"order\":[\"bui\",\"v\",\"n\"],\"v_sid\":171543}]");
        Interstitial is = interstitial(PID);
        is.fill(); // "bui": the native channels
        Wait.until(() -> is.getPkxNative().getTotal() == 2);
        is.show();
        Wait.until(() -> events.contains("dismissed"));
        // After one show the stored index has moved from 0 to 1, so the next fill targets the v
        // slot.
        assertEquals(1, LimitConfigMgr.getHybridOrderIndex(context));

        is.fill(); // "v": the video SDK
        // Checked with no wait: filling the v slot leaves the shared video for v_sid playable by
        // the time fill returns.
        assertTrue(PkxVideoManager.getVideo(context, 171543).isCarpPlayable());
        is.show();
        // Four events: the two from the native show, then present and dismissed from the video.
        Wait.until(() -> events.size() == 4);
        assertEquals("[present, dismissed, present, dismissed]", events.toString());

        is.show(); // "n" shows nothing
        Wait.until(() -> events.size() == 5);
        // The n slot answers 2001, the same code that the interval gate gave.
        assertEquals(2001, events.get(4));
        // Index 3 is one past the last slot of the three-entry order.
        assertEquals(3, LimitConfigMgr.getHybridOrderIndex(context));
        is.fill(); // past the end: back to "bui"
        // fill wraps an index past the end back to 0 instead of failing.
        assertEquals(0, LimitConfigMgr.getHybridOrderIndex(context));
    }

    @Test
    public void hybridVideoSlotWithoutVideoSidShowsTheNativeAd() throws Exception {
        DataPipeMgr.parseHybridDataPipe(context, "[{\"sid\":" + PID + ",\"switch\":1,\"user_type\":1,"
                + "\"order\":[\"v\"]}]");
        // Pins the index to 0 so that fill reaches the only slot, v, whatever index an earlier
        // test stored.
        LimitConfigMgr.setHybridOrderIndex(context, 0);
        Interstitial is = interstitial(PID);
        is.fill(); // no video sid: the native channels
        Wait.until(() -> is.getPkxNative().getTotal() == 2);
        is.show();
        Wait.until(() -> events.contains("dismissed"));
        assertEquals("[present, dismissed]", events.toString());
    }

    @Test
    public void destroyedHybridInterstitialHearsNoMoreOfTheSharedVideo() throws Exception {
        DataPipeMgr.parseHybridDataPipe(context, "[{\"sid\":" + PID + ",\"switch\":1,\"user_type\":1,"
                + "\"order\":[\"v\"],\"v_sid\":171543}]");
        // Destroyed before its video ever plays; the video is then fetched from PkxVideoManager by
        // the same v_sid.
        interstitial(PID).destroy();
        PkxVideo video = PkxVideoManager.getVideo(context, 171543);
        // Loads and plays the very object that PkxVideoManager hands out for 171543.
        video.load();
        video.playCarp(context);
        // Runs every task posted to the main looper, so any callback still bound to the destroyed
        // instance would land before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list shows that destroy detached recorder from the shared video.
        assertEquals("[]", events.toString());
    }

    @Test
    public void promoShowsWhenNothingIsCached() throws Exception {
        SharedPreUtils.setDLIsPid(context, PID);
        // Turns the promo interstitial on for PID with its no-ad settings, and the next line gives
        // pid 900002 a native entry without channel ids.
        SharedPreUtils.setDLIsSwitchNoAd(context, 3);
        SharedPreUtils.setDLIsNewUserNoAd(context, 1);
        ToughLicenseManager.getInstance(context).loadJsonIntoMap("{\"native\":[{\"pid\":\"900002\",\"ad_type\":2}]}");
        // The promo side fetches from this server; the finally block stops it so that it cannot
        // serve the next test.
        StandInServer.start();
        try {
            Interstitial is = interstitial(900002); // its channels have no ids, so nothing is cached
            is.fill();
            // Waits on the promo controller's readiness, because the Interstitial's own cache
            // stays empty.
            Wait.until(() -> InterstitialControler.getInstance().isReadyToShow());
            is.show();
            Wait.until(() -> !events.isEmpty());
            // show still reports 1001 for having nothing cached, and the promo
            // InterstitialActivity is started after that.
            assertEquals(1001, events.get(0));
            assertEquals(InterstitialActivity.class.getName(),
                    shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        } finally {
            StandInServer.stop();
        }
    }

    /** Records what a channel reports to its controller. */
    private final FruitCallBack channelRecorder = new FruitCallBack() {
        @Override public void loadSuccess(String adType, boolean auto) { events.add("success " + adType); }
        @Override public void loadTimeout(String adType, boolean auto) { events.add("timeout " + adType); }
        @Override public void loadError(String adType, boolean auto) { events.add("error " + adType); }
    };

    @Test
    public void channelsLoadAgainAfterTheNetworkDropsMidFetch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Both channel types run the same script: a fetch stalled while the network drops must
        // report an error, and a refresh with the network back must cache one ad.
        StumpFruit<?>[] channels = {new BuIntersitialManager(context, PID, 0), new GdtIntersitialManager(context, PID, 0)};
        for (StumpFruit<?> channel : channels) {
            channel.setChannelCallBack(channelRecorder);
            // the queued fetch waits on the channel's thread while the network drops
            CountDownLatch gate = new CountDownLatch(1);
            // Reads the private mHandler field by name; the test depends on that field and on
            // refresh queuing its work on this handler.
            Handler handler = ReflectionHelpers.getField(channel, "mHandler");
            // Posted before refresh, so the fetch queues behind this blocking task and cannot run
            // until the gate opens.
            handler.post(() -> {
                try { gate.await(); } catch (InterruptedException ignored) { }
            });
            channel.refresh();
            // The network goes away while the fetch is held, and only then is the gate released.
            shadowOf(cm).setActiveNetworkInfo(null);
            gate.countDown();
            // One event per channel is expected, because the list is cleared at the end of each
            // pass.
            Wait.until(() -> events.size() == 1);
            assertTrue(events.get(0).toString().startsWith("error"));

            shadowOf(cm).setActiveNetworkInfo(network);
            channel.refresh();
            Wait.until(() -> channel.getValidCount() == 1);
            // Clearing the list puts the next channel's first event at index 0.
            events.clear();
        }
    }

    @Test
    public void pangleVideoLoadsWithNoActivityInTheForeground() throws Exception {
        // Saves the monitor's foreground reference so the finally block can restore it for later
        // tests.
        Object foreground = ReflectionHelpers.getField(ActivityLifecycleMonitor.instance, "mForegroundActivity");
        // A WeakReference to null makes the monitor report no foreground activity without changing
        // the activity itself.
        ReflectionHelpers.setField(ActivityLifecycleMonitor.instance, "mForegroundActivity", new WeakReference<Activity>(null));
        try {
            BuIntersitialManager channel = new BuIntersitialManager(context, PID, 0);
            channel.refresh();
            // The video channel must still cache one ad with no foreground activity to size it to.
            Wait.until(() -> channel.getValidCount() == 1);
        } finally {
            ReflectionHelpers.setField(ActivityLifecycleMonitor.instance, "mForegroundActivity", foreground);
        }
    }

    @Test
    public void gdtInterstitialIsMadeAgainOnceItsActivityFinishes() throws Exception {
        GdtIntersitialManager channel = new GdtIntersitialManager(context, PID, 0);
        channel.refresh();
        Wait.until(() -> channel.getValidCount() == 1);
        // Takes the cached item; getRealData is the SDK ad object that the later assertions
        // compare by identity.
        Object first = channel.poll().getRealData();
        channel.refresh(); // same activity: the same ad loads again
        Wait.until(() -> channel.getValidCount() == 1);
        // With the same activity, the channel reuses its SDK ad object.
        assertSame(first, channel.poll().getRealData());

        // Finishing the bound activity and setting up a new one changes the foreground, so the
        // next refresh must build a new SDK ad.
        activity.finish();
        Robolectric.buildActivity(Activity.class).setup(); // the next foreground activity
        channel.refresh();
        Wait.until(() -> channel.getValidCount() == 1);
        assertNotSame(first, channel.poll().getRealData());
    }
}
