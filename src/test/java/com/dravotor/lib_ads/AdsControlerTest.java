/*
 * Tests AdsControler against JSON configs. A config is a list of platform entries, each with an
 * order and typed ad units that carry an id and a weight. The tests cover holder initialisation,
 * the callback order of a reward video, the splash launch, how units are picked, and showing an
 * interstitial twice in a row. Callbacks run on the main looper, so each test advances it before
 * asserting.
 */
package com.dravotor.lib_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravotor.lib_ads.Topon.SplashActivity;
import com.dravotor.lib_ads.Topon.ToponAdManagerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsControlerTest {
    private Activity act;
    private AdsControler controler;

    @Before
    public void setUp() {
        // The static flag is cleared so that each test's init sets up the holder again.
        ToponAdManagerHolder.sInit = false;
        act = Robolectric.buildActivity(Activity.class).setup().get();
        controler = new AdsControler();
    }

    @Test
    public void toponRewardVideoAndSplash() {
        // One platform entry with a splash and a reward unit. The two trailing ints, 360 and 0,
        // are passed as they stand.
        controler.init(act, "[{\"platform\":\"topon\",\"appid\":\"app\",\"name\":\"key\",\"order\":1,\"info\":["
                + "{\"type\":\"splash\",\"adid\":\"sp\",\"w\":100},{\"type\":\"reward\",\"adid\":\"rv\",\"w\":50}]}]", 360, 0);
        assertNotNull(ToponAdManagerHolder.get());

        final List<String> events = new ArrayList<>();
        assertTrue(controler.showRewardVideo(act, new IRewardVideoCallBack() {
            public void onLoadVideoDone(String p) { events.add("loaded " + p); }
            public void onPlayStart(String p) { events.add("start " + p); }
            public void onClick(String p) { events.add("click " + p); }
            public void onPlayEnd(String p) { events.add("reward " + p); }
            public void onPlayCancel(String p) { events.add("cancel " + p); }
            public void onClose(String p) { events.add("close " + p); }
            public void onError(String p, String msg) { events.add("error " + p); }
        }, "", "", null));
        // Idling the main looper runs the queued callbacks; the test then expects start, reward
        // and close, with no load or error events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start topon", "reward topon", "close topon"), events);

        // The splash opens SplashActivity for a result and passes the splash unit's id as the
        // "adId" extra.
        controler.showSplash(act, "pic", 3000);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("sp", started.intent.getStringExtra("adId"));
    }

    @Test
    public void choosesByWeightThenOrder() {
        // Reward weights are 100 and 0; every banner weight is zero except the "other" entry's
        // 100; only one video unit exists; feed_high has an empty id; no splash unit exists.
        controler.init(act, "[{\"platform\":\"topon\",\"order\":2,\"info\":[{\"type\":\"reward\",\"adid\":\"t\",\"w\":100},"
                + "{\"type\":\"banner\",\"adid\":\"tb\",\"w\":0},{\"type\":\"video\",\"adid\":\"tv\",\"w\":0}]},"
                + "{\"platform\":\"csj\",\"order\":1,\"info\":[{\"type\":\"reward\",\"adid\":\"c\",\"w\":0},"
                + "{\"type\":\"banner\",\"adid\":\"cb\",\"w\":0},{\"type\":\"feed_high\",\"adid\":\"\",\"w\":100}]},"
                + "{\"platform\":\"other\",\"order\":0,\"info\":[{\"type\":\"banner\",\"adid\":\"o\",\"w\":100}]}]", 360, 0);
        // The twenty repeats make a random draw of a zero-weight unit likely to show up.
        for (int i = 0; i < 20; i++) {
            assertEquals("t", controler.choose("reward").adId);   // only positive weights are drawn
            // The "other" entry's banner is never returned here, even though it has weight 100 and
            // the lowest order.
            assertEquals("cb", controler.choose("banner").adId);  // no weight: the first platform in order
        }
        assertEquals("tv", controler.choose("video").adId);
        assertNull(controler.choose("feed_high"));                // an empty id is no ad
        assertNull(controler.choose("splash"));
    }

    @Test
    public void csjInterstitialShownAgainBeforeItsRefill() {
        controler.init(act, "[{\"platform\":\"csj\",\"order\":1,\"info\":[{\"type\":\"interaction\",\"adid\":\"fs\",\"w\":100}]}]", 360, 0);
        final List<String> events = new ArrayList<>();
        IInteractionCallBack callback = new IInteractionCallBack() {
            public void OnShow(String p) { events.add("show " + p); }
            public void OnClick(String p) { events.add("click " + p); }
            public void OnClose(String p) { events.add("close " + p); }
            public void OnShowFailed(String p) { events.add("failed " + p); }
        };
        controler.showInteractionAd(act, 300, 300, callback);
        while (!events.contains("close csj")) shadowOf(Looper.getMainLooper()).runOneTask();
        controler.showInteractionAd(act, 300, 300, callback);  // the refill after the close has not come yet
        shadowOf(Looper.getMainLooper()).idle();
        // Both shows succeed and each one closes.
        assertEquals(Arrays.asList("show csj", "close csj", "show csj", "close csj"), events);
    }
}
