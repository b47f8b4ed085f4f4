/*
 * Exercises the video promo end to end under Robolectric: each test loads a PromoVideo or
 * PromoVideoWrapper, waits for the listener to report "loaded", registers the downloaded clip with
 * the shadow MediaPlayer, then shows it and checks views, playback states and stored counts. The
 * listener appends every callback to one shared events list, so assertions compare its string form
 * in call order. setUp writes a fresh video config before each test. playable() must follow a
 * completed load, since it asserts that the cached clip is already on disk.
 */
package com.weldedex.promo.sf.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvotor.CarpError;
import com.galvotor.common.tough.R;
import com.weldedex.promo.PromoKit;
import com.weldedex.promo.sf.InitPromo;
import com.weldedex.promo.sf.stump.Sf;
import com.weldedex.promo.xv.DownloadHelper;
import com.weldedex.promo.xv.SharedPreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PromoVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks in arrival order; an error entry carries the CarpError code, so a failure shows up
     * in the string the tests compare.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoListener listener = new VideoListener() {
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
    /**
     * Base URL of the local server; playable() builds the clip's cache key from it, so it must
     * match the URL the load used.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = PromoKit.server();
        PromoKit.fresh(app);
        // Rewrites the stored video config before every test so each load starts from the same
        // settings; WeldeDexAudienceTest reads the same sid, 171543, back after a strategy pull.
        SharedPreUtils.setDLConfig(app, new JSONObject(
                "{\"video\":{\"sid\":171543,\"switch\":3,\"new\":1,\"interval\":0,\"show_times\":10}}"));
    }

    /**
     * Runs the tasks queued on the main looper, so work that show() or a click posts takes effect
     * before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the shadow MediaPlayer play the downloaded promo video. */
    private void playable() {
        DownloadHelper helper = DownloadHelper.getInstance();
        File file = helper.getCachedFile(helper.getCacheKey(server + "/files/promo.mp4"));
        // 58611 bytes is the size of the served clip, so a missing or partial download fails here
        // rather than later in playback.
        assertEquals(58611, file.length());
        // MediaInfo(5000, 0) gives the clip a 5000 ms duration and no preparation delay, which
        // lets the shadow player reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void cachedVideoPlaysInTheCallersContainerAndFollowsItsActivity() throws Exception {
        // Empties and removes the video cache folder and resets InitPromo's flag, so init must run
        // again and recreate the folder, which the directory check confirms.
        File cacheDir = new File(app.getCacheDir(), ".ducache/.dlVideo");
        for (File f : cacheDir.listFiles()) f.delete();
        cacheDir.delete();
        PromoKit.set(InitPromo.class, "mInitialized", false);
        InitPromo.init(app);
        // The test polls the flag because init completes off the test thread.
        Wait.until(() -> (Boolean) PromoKit.get(InitPromo.class, null, "mInitialized"));
        assertTrue(cacheDir.isDirectory());

        // setup() takes the activity through create, start and resume, so the pause and resume
        // below start from a resumed host.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        container.setId(View.generateViewId());
        host.get().setContentView(container);
        // Built with the application context, yet the state checks below show playback following
        // the activity that holds the container.
        PromoVideo video = new PromoVideo(app); // the demo passes the application context
        video.setListener(listener);
        video.load();
        Wait.until(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());
        playable();

        video.show(container);
        idle();
        assertEquals("Promo Game", ((TextView) container.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.tv_action)).getText().toString());
        ViewGroup frame = container.findViewById(R.id.frame_container);
        assertEquals(1, frame.getChildCount());
        PromoVideoView view = (PromoVideoView) frame.getChildAt(0);
        // Pausing, resuming and then destroying the host moves the view through PAUSED, STARTED
        // and finally PLAYBACK_COMPLETED.
        assertEquals(VideoState.STARTED, view.getState());
        host.pause();
        assertEquals(VideoState.PAUSED, view.getState());
        host.resume();
        assertEquals(VideoState.STARTED, view.getState());
        host.pause().stop().destroy();
        assertEquals(VideoState.PLAYBACK_COMPLETED, view.getState());
        // The single show() is counted once.
        assertEquals(1, SharedPreUtils.getDLVdShowNum(app));
    }

    @Test
    public void imageEntryShowsItsIconAndATapOpensABrowser() throws Exception {
        PromoVideo video = new PromoVideo(app);
        video.setListener(listener);
        video.load();
        Wait.until(() -> !events.isEmpty());
        playable();
        // The first show uses up the video entry in a throwaway container; the second load then
        // yields the image entry checked below.
        video.show(new FrameLayout(app)); // the video entry goes first
        video.load();
        idle();
        // Each load reports loaded once, so two loads give two entries.
        assertEquals("[loaded, loaded]", events.toString());

        // Robolectric's package manager resolves no activity by default; registering a browser for
        // this exact VIEW intent lets the started intent carry that package.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/promo/tool")), browser);
        FrameLayout container = new FrameLayout(app);
        video.show(container);
        ViewGroup frame = container.findViewById(R.id.frame_container);
        assertTrue(frame.getChildAt(0) instanceof ImageView);
        // The click goes to the container itself, not to the image inside it.
        container.performClick();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.browser", open.getPackage());
        assertEquals("https://www.example.com/promo/tool", open.getDataString());
        assertEquals("clicked", events.get(events.size() - 1));
        // The click also writes a record with key tctb asynchronously, so the test waits until
        // exactly one such record exists.
        Wait.until(() -> PromoKit.records(app, "\"key\":\"tctb\"") == 1);
    }

    @Test
    public void wrapperShowsTheVideoInAPopupUntilHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup width asserted below comes from the dl_vd_parent_width dimension, not from
        // these two arguments.
        PromoVideoWrapper wrapper = new PromoVideoWrapper(activity, 300, 400);
        wrapper.setListener(listener);
        wrapper.load();
        Wait.until(() -> !events.isEmpty());
        assertTrue(wrapper.isReadyToShow());
        playable();

        wrapper.show();
        idle();
        // The popup is read from the wrapper's private field, since the wrapper does not expose
        // it.
        PopupWindow popup = (PopupWindow) PromoKit.get(PromoVideoWrapper.class, wrapper, "mPopupWindow");
        assertTrue(popup.isShowing());
        assertEquals((int) activity.getResources().getDimension(R.dimen.dl_vd_parent_width), popup.getWidth());
        // The VideoControler singleton holds the view that the popup plays.
        assertTrue(VideoControler.getInstance().getPromoVideoView().getState() == VideoState.STARTED);
        wrapper.setPosition(10, 20);
        wrapper.hide();
        assertFalse(popup.isShowing());
        wrapper.destroy();
        // destroy() clears the view held by the controller.
        assertEquals(null, VideoControler.getInstance().getPromoVideoView());
    }
}
