/*
 * Tests the AdsManager facade and Interstitial against the mediation setup that
 * MediationTestSupport.reset prepares, recording callbacks in Events lists. The cases are a
 * rewarded video that plays through, an interstitial shown before and after its load, a rewarded
 * video with no channel, and an Interstitial whose pid is in the mediation config.
 */
package com.galvotor;

import static com.synovan.MediationTestSupport.IS_SID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvotor.stump.SharedPrefsUtils;
import com.synovan.MediationTestSupport;
import com.synovan.MediationTestSupport.Events;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MediationFacadeTest {

    /**
     * Runs the tasks queued on the main looper, so mediation work posted there finishes before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsManagerServesTheAppsInterstitialAndRewardedVideo() throws Exception {
        MediationTestSupport.reset(null);
        Events isEvents = new Events();
        Events rvEvents = new Events();
        AdsManager ads = AdsManager.getInstance();
        ads.setCpIsListener(isEvents);
        ads.setCpRvListener(rvEvents);
        ads.init();
        idle();
        // init alone makes the rewarded video playable; no separate load call is made.
        assertEquals(Arrays.asList("playable"), rvEvents.list);
        assertTrue(ads.isRewardedVideoReady());
        ads.showRewardedVideo();
        idle();
        // One show adds start, completed and close, in that order, after the earlier playable.
        assertEquals(Arrays.asList("playable", "start", "completed", "close"), rvEvents.list);

        ads.showInterstitial();
        // Shown before loadInterstitial, so the first interstitial event is showFail:1001.
        Wait.until(() -> isEvents.list.size() == 1);
        ads.loadInterstitial();
        idle();
        ads.showInterstitial();
        idle();
        Wait.until(() -> isEvents.list.size() == 3);
        // After the load, the second show adds present and then dismissed to that failure.
        assertEquals(Arrays.asList("showFail:1001", "present", "dismissed"), isEvents.list);
    }

    @Test
    public void adsManagerPassesOnARewardedVideoThatCannotPlay() throws Exception {
        MediationTestSupport.reset("{\"rv\": []}"); // no channel for the rewarded-video sid
        Events rvEvents = new Events();
        AdsManager ads = AdsManager.getInstance();
        ads.setCpIsListener(new Events());
        ads.setCpRvListener(rvEvents);
        ads.init();
        ads.showRewardedVideo();
        idle();
        // With no rv channel, show reports NO_FILL's error code instead of playing.
        assertEquals(Arrays.asList("error:" + CarpError.NO_FILL.getErrorCode()), rvEvents.list);
    }

    @Test
    public void interstitialOfAPidInTheMediationConfigGoesThroughMediation() throws Exception {
        Activity activity = MediationTestSupport.reset(null);
        // A last show time of 0 keeps any show interval from refusing this show.
        SharedPrefsUtils.getInstance(activity).setLastShowTime(IS_SID, 0);
        Events events = new Events();
        Interstitial interstitial = new Interstitial(activity, IS_SID);
        interstitial.setInterstitialListener(events);
        // Not ready before fill, so the readiness checked below comes from Interstitial.fill
        // passing this pid to PkxMediation.
        assertFalse(com.synovan.PkxMediation.isInterstitialReady(IS_SID));
        interstitial.fill();
        idle();
        assertTrue(com.synovan.PkxMediation.isInterstitialReady(IS_SID));
        interstitial.show();
        idle();
        Wait.until(() -> events.list.size() == 2);
        assertEquals(Arrays.asList("present", "dismissed"), events.list);
    }
}
