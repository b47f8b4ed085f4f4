/*
 * Checks that returning to the app from the background shows the interstitial loaded through
 * mediation, while subscribers on ActivityLifecycleMonitor still get each lifecycle step.
 * AdsManager is set up and loaded first. The singleton monitor is then reset to a first-launch
 * state, and a single activity is driven through create, pause, stop, restart and resume.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.synovan.MediationTestSupport;
import com.synovan.MediationTestSupport.Events;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * Lifecycle step names in arrival order; save-instance-state adds nothing, so the expected
     * list stays fixed.
     */
    private final List<String> seen = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks subscriber = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { seen.add("created"); }
        @Override public void onActivityStarted(Activity a) { seen.add("started"); }
        @Override public void onActivityResumed(Activity a) { seen.add("resumed"); }
        @Override public void onActivityPaused(Activity a) { seen.add("paused"); }
        @Override public void onActivityStopped(Activity a) { seen.add("stopped"); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { seen.add("destroyed"); }
    };

    @Test
    public void returnFromBackgroundShowsTheInterstitial() throws Exception {
        // the app's interstitial is loaded through mediation
        MediationTestSupport.reset(null);
        Events events = new Events();
        AdsManager ads = AdsManager.getInstance();
        ads.setCpIsListener(events);
        ads.setCpRvListener(new Events()); // init forwards to both without null checks
        ads.init();
        ads.loadInterstitial();
        // Runs the main-looper work queued by init and loadInterstitial, so the ad is loaded
        // before any activity starts.
        shadowOf(Looper.getMainLooper()).idle();

        // the monitor outlives a test: start it as at the app's first launch
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        // Zero counted activities and the first-launch flag return the singleton to a cold-start
        // state that earlier tests may have changed.
        ReflectionHelpers.setField(monitor, "mActivityCount", 0);
        ReflectionHelpers.setField(monitor, "mFirstLaunch", true);
        // A leftover UnityPlayer.currentActivity would otherwise be taken as the foreground
        // activity.
        UnityPlayer.currentActivity = null;
        monitor.subscribeLifeCycle(subscriber);
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            // setup runs create, start and resume, and the monitor records that activity as the
            // foreground.
            assertSame(screen.get(), monitor.getForegroundActivity());
            screen.pause().stop();
            // Subscribers get every step in platform order, and nothing is presented before the
            // restart.
            assertEquals(Arrays.asList("created", "started", "resumed", "paused", "stopped"), seen);
            screen.restart().resume(); // restart starts it again
            // Only the restart counts as a return, so present and then dismissed arrive.
            Wait.until(() -> events.list.size() == 2);
            assertEquals(Arrays.asList("present", "dismissed"), events.list);
        } finally {
            // Unsubscribing in finally keeps the singleton monitor from holding this test's
            // subscriber.
            monitor.unsubscribeLifeCycle(subscriber);
            StandInServer.stop(); // started for the strategy's mediation config
        }
    }
}
