/*
 * Tests the splash path from three sides: AdsManager.loadSplashAd over a foreground activity,
 * SplashManager's progress overlay, and SplashActivity handing over to UnityActivity.
 * UnityActivity then requests permissions and turns on AppsFlyer tracking. The splash countdowns
 * run on Robolectric's main looper, so idleFor moves them forward without real waiting, and splash
 * callbacks are kept in order in one list.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.galvotor.stump.ToughLicenseManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each splash callback adds one string, so one full load adds loaded, show and closed, and a
     * failed load adds fail.
     */
    private final ISplashAdListener recorder = new ISplashAdListener() {
        @Override public void onSplashLoaded() { events.add("loaded"); }
        @Override public void onSplashShow() { events.add("show"); }
        @Override public void onSplashClosed() { events.add("closed"); }
        @Override public void onSplashShowFail() { events.add("fail"); }
    };

    @Test
    public void splashOverTheForegroundActivity() throws Exception {
        Activity activity = PkxNativeTest.fresh(app, Activity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        AdsManager ads = AdsManager.getInstance();
        ads.setSplashListener(recorder);
        // The 6-second idle below is longer than the 3000 passed here, so the countdown finishes
        // within it.
        ads.loadSplashAd(3000);
        // loaded, shown once the view is on the content, closed and removed when the countdown ran out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[loaded, show, closed]", events.toString());
        // Closing removes the splash view, which leaves the content container empty.
        assertEquals(0, content.getChildCount());

        // an empty splash key fails the load
        ToughLicenseManager licenses = ToughLicenseManager.getInstance(app);
        // Saved so that the shared license singleton gets its key back after the empty-key case.
        String key = licenses.getBuSplashKey();
        licenses.loadJsonIntoMap("{\"bu_splash_key\":\"\"}");
        ads.loadSplashAd(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // Restored before the assertion, so the key comes back even if the assertion fails.
        licenses.loadJsonIntoMap("{\"bu_splash_key\":\"" + key + "\"}");
        // Index 3: the fail follows the three events of the first load.
        assertEquals("fail", events.get(3));
    }

    @Test
    public void splashManagerOverlaysProgressForItsTime() throws Exception {
        Activity activity = PkxNativeTest.fresh(app, Activity.class);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        new SplashManager().showSplash(activity, 1000);
        // The overlay is the last child added to the decor view.
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        ProgressBar bar = overlay.findViewById(com.shuhyaki.cangmm.R.id.progressBar1);
        // The bar's maximum equals the time passed to showSplash.
        assertEquals(1000, bar.getMax());
        Wait.until(() -> bar.getProgress() > 0); // the 200 ms timer steps it on the UI thread
        // Idling the full 1000 ms ends the countdown, and the overlay removes itself from the
        // decor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(overlay.getParent());
    }

    @Test
    public void splashActivityHandsOverToUnityActivity() throws Exception {
        PkxNativeTest.fresh(app, Activity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash runs on the main looper, then SplashActivity finishes and starts
        // UnityActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Wait.until(() -> splash.get().isFinishing()); // the splash was shown and timed over
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), next.getComponent().getClassName());

        // Turned off so the checks below show whether UnityActivity turns tracking on.
        AppsFlyerLib.getInstance().tracking = false;
        UnityActivity unity = Robolectric.buildActivity(UnityActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(unity).getLastRequestedPermission();
        // Code 1 is the request code passed back to onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Tracking stays off while the permission request has no answer.
        assertFalse(AppsFlyerLib.getInstance().tracking);
        // AppsFlyer starts on the phone-state answer, granted or denied
        unity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(AppsFlyerLib.getInstance().tracking);

        // with the permissions granted, it starts AppsFlyer at once and asks for nothing
        AppsFlyerLib.getInstance().tracking = false;
        // With all four permissions granted up front, the second UnityActivity has nothing to
        // request and turns tracking on at once.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        unity = Robolectric.buildActivity(UnityActivity.class, next).setup().get();
        assertNull(shadowOf(unity).getLastRequestedPermission());
        assertTrue(AppsFlyerLib.getInstance().tracking);
        UnityPlayer.currentActivity = null; // the Unity screen would stay the foreground activity
    }
}
