/*
 * Banner tests covering the demo banner activity, BannerWrapper and BuBManager. Each test starts a
 * fresh activity through PkxNativeTest.fresh, then waits for asynchronous fills with Wait.until or
 * by advancing the main looper. It then checks the view tree. The rule tested throughout is that a
 * banner a consumer has taken stays in that consumer's parent, while the loader attaches to the
 * decor only a rendered banner no one took.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvotor.bub.BuBManager;
import com.galvotor.demo.BannerAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * The application context used to start the test activities.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bannerActivityShowsThePangleBanner() throws Exception {
        Activity activity = PkxNativeTest.fresh(context, BannerAdActivity.class);
        ViewGroup container = activity.findViewById(com.dravotor.lib_ads.R.id.action_bar_activity_content);
        final BannerView banner = (BannerView) container.getChildAt(0);
        // the fill started by setPlacementIdAndLoad caches one banner from the bub channel
        PkxNative pkx = ReflectionHelpers.getField(banner, "mNative");
        Wait.until(() -> pkx.getTotal() == 1);
        // The click moves the cached banner into the BannerView.
        activity.findViewById(com.dravotor.lib_ads.R.id.content_ll).performClick();
        Wait.until(() -> banner.getChildCount() == 1);
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner measures 300 by 50 dp, converted to pixels with rounding.
        assertEquals(Math.round(300 * density), banner.getBannerWidth());
        assertEquals(Math.round(50 * density), banner.getBannerHeight());
        View ad = banner.getChildAt(0);
        // the loader leaves a banner the controller took where it is (no late attach to the decor)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(banner, ad.getParent());
    }

    @Test
    public void bannerWrapperPlacesTheBannerOverAnActivity() throws Exception {
        Activity activity = PkxNativeTest.fresh(context, Activity.class);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        BannerWrapper wrapper = new BannerWrapper(activity); // the configured banner sid, at the bottom
        wrapper.setBannerListener(new BannerListener() {
            @Override public void onLoaded() { events.add("loaded"); }
            @Override public void onClick() { events.add("click"); }
            @Override public void onError(String msg) { events.add(msg); }
        });
        wrapper.load();
        Wait.until(() -> events.contains("loaded"));
        assertTrue(wrapper.getBannerWidth() > 0);

        wrapper.show();
        BannerView banner = ReflectionHelpers.getField(wrapper, "mView");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(activity.findViewById(android.R.id.content), banner.getParent());
        // A stale bottom margin is planted, then the root is laid out at a width one pixel larger.
        // After that layout change the margin is reset to 0.
        params.bottomMargin = 99; // a cutout inset from before the window changed
        View root = activity.getWindow().getDecorView().getRootView();
        root.layout(0, 0, root.getWidth() + 1, root.getHeight()); // e.g. a rotation
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((FrameLayout.LayoutParams) banner.getLayoutParams()).bottomMargin);
        banner.getChildAt(0).performClick(); // a tap on the ad reaches the listener
        Wait.until(() -> events.contains("click"));

        // The position is given in dp. It is converted with the system density and truncated, so
        // 10 dp at density 1.5 becomes 15 px.
        wrapper.setPosition(10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        assertEquals((int) (10 * density), params.leftMargin);
        assertEquals((int) (20 * density), params.topMargin);

        wrapper.hide();
        assertEquals(View.GONE, banner.getVisibility());
        wrapper.show();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Destroying removes the banner from its parent, and the reported width drops to 0.
        wrapper.destroy();
        assertNull(banner.getParent());
        assertEquals(0, wrapper.getBannerWidth());
    }

    @Test
    public void bannerLoaderAttachesOnlyARenderedBannerNoOneTook() throws Exception {
        Activity activity = PkxNativeTest.fresh(context, Activity.class);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // 6000 is passed as it stands.
        BuBManager loader = new BuBManager(context, Utils.sid_b, 6000); // no controller: it shows its banners itself
        loader.doRefresh(activity);
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout box = new FrameLayout(activity);
        // poll hands out the cached banner's view. Once it is added to the box, the loader must
        // treat it as taken.
        View taken = (View) loader.poll().getRealData();
        box.addView(taken); // a consumer shows the cached banner
        // Two more refreshes render later banners. The decor gains exactly one child, because each
        // newer banner replaces the previous one.
        loader.doRefresh(activity);
        loader.doRefresh(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(box, taken.getParent());
        assertEquals(children + 1, decor.getChildCount()); // the later banner replaced the earlier one
    }

    @Test
    public void bannerLoadsWithNoActivityInTheForeground() throws Exception {
        PkxNativeTest.fresh(context, Activity.class);
        // The foreground activity is swapped for an empty weak reference and restored in the
        // finally block, so later tests see the original monitor state.
        Object foreground = ReflectionHelpers.getField(ActivityLifecycleMonitor.instance, "mForegroundActivity");
        ReflectionHelpers.setField(ActivityLifecycleMonitor.instance, "mForegroundActivity", new WeakReference<Activity>(null));
        try {
            BuBManager loader = new BuBManager(context, Utils.sid_b, 6000);
            loader.refresh();
            shadowOf(Looper.getMainLooper()).idle();
            // The refresh still caches one banner without a foreground activity.
            assertEquals(1, loader.getValidCount());
        } finally {
            ReflectionHelpers.setField(ActivityLifecycleMonitor.instance, "mForegroundActivity", foreground);
        }
    }
}
