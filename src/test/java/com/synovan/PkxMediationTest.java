/*
 * Robolectric tests of PkxMediation's interstitial and rewarded video waterfalls, run over the
 * strategy pulled through MediationTestSupport or over small configs built here. Most tests reset
 * mediation state, set Events listeners, call init and drive the main looper with idle. Readiness
 * per channel is read straight from the cached adapters through AdapterRepository, which shows
 * which places in the waterfall are filled. The tests cover the load count, the order of filling
 * and refilling, the rewarded reload interval, failed channels giving way, defaults for an empty
 * config, adapter calls without setup, and the repository's lookup by name.
 */
package com.synovan;

import static com.synovan.MediationTestSupport.IS_SID;
import static com.synovan.MediationTestSupport.RV_SID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synovan.MediationTestSupport.Events;
import com.synovan.MediationTestSupport.SmashEvents;
import com.synovan.adapters.GdtAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PkxMediationTest {

    /**
     * Channel names in the order the pulled strategy lists them for both sids, so a name's index
     * here is its index in the strategy config.
     */
    private static final List<String> STRATEGY_CHANNELS = Arrays.asList("Bu_1", "Gdt_1", "AdMob_1", "Mintegral_1");

    /**
     * Runs everything already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(List<JSONObject> channels) {
        List<String> names = new ArrayList<>();
        for (JSONObject channel : channels) names.add(channel.optString("name"));
        return names;
    }

    /**
     * One flag per interstitial channel of IS_SID in config order, each asked of that channel's
     * adapter; e.g. [true, true, false, false] means the first two of four are loaded.
     */
    private static List<Boolean> isReady() {
        List<Boolean> ready = new ArrayList<>();
        for (JSONObject ch : MediationTestSupport.config().getIsConfigBySid(IS_SID)) {
            ready.add(AdapterRepository.getInstance().getAdapter(ch).isInterstitialReady(ch));
        }
        return ready;
    }

    private static List<Boolean> rvAvailable() {
        List<Boolean> available = new ArrayList<>();
        for (JSONObject ch : MediationTestSupport.config().getRvConfigBySid(RV_SID)) {
            available.add(AdapterRepository.getInstance().getAdapter(ch).isRewardedVideoAvailable(ch));
        }
        return available;
    }

    /**
     * Builds a config with one is entry and one rv entry. count is how many channels hold a loaded
     * ad at once, and the rv entry's inter of 30 is its reload interval in seconds.
     */
    private static String config(int count, JSONArray isChannels, JSONArray rvChannels) throws Exception {
        return new JSONObject()
                .put("is", new JSONArray().put(new JSONObject().put("sid", IS_SID).put("count", count).put("channelsParams", isChannels)))
                .put("rv", new JSONArray().put(new JSONObject().put("sid", RV_SID).put("count", count).put("inter", 30)
                        .put("channelsParams", rvChannels)))
                .toString();
    }

    /**
     * A channel with a name, a fixed appKey and a pid; an empty pid is how these tests make a
     * channel fail.
     */
    private static JSONObject channel(String name, String pid) throws Exception {
        return new JSONObject().put("name", name).put("appKey", "key").put("pid", pid);
    }

    @Test
    public void interstitialWaterfallLoadsCountChannelsInOrderAndShowsTheFirstReady() throws Exception {
        // The pulled strategy is used here: four channels with a count of 2.
        MediationTestSupport.reset(null);
        Events events = new Events();
        PkxMediation.setInterstitialListener(IS_SID, events);
        PkxMediation.init(IS_SID, PkxMediation.AD_UNIT.INTERSTITIAL);
        idle();
        // init alone gives every channel's adapter the interstitial sid, without loading anything
        // yet.
        for (JSONObject ch : MediationTestSupport.config().getIsConfigBySid(IS_SID)) {
            assertEquals(IS_SID, AdapterRepository.getInstance().getAdapter(ch).getInterstitialSid());
        }
        assertFalse(PkxMediation.isInterstitialReady(IS_SID));

        PkxMediation.loadInterstitial(IS_SID);
        idle();
        // count 2: the first two channels load
        assertEquals(Arrays.asList(true, true, false, false), isReady());
        assertTrue(PkxMediation.isInterstitialReady(IS_SID));

        // The show takes the first ready channel, Bu, leaving Gdt as the only ready one. The
        // listener gets present then dismissed, and nothing reloads between shows.
        PkxMediation.showInterstitial(IS_SID);
        idle();
        Wait.until(() -> events.list.size() == 2);
        assertEquals(Arrays.asList("present", "dismissed"), events.list);
        assertEquals(Arrays.asList(false, true, false, false), isReady());

        // The second show uses Gdt; the third finds nothing ready and fails with code 1001.
        PkxMediation.showInterstitial(IS_SID);
        idle();
        Wait.until(() -> events.list.size() == 4);
        // nothing ready until the next load
        PkxMediation.showInterstitial(IS_SID);
        Wait.until(() -> events.list.size() == 5);
        assertEquals(Arrays.asList("present", "dismissed", "present", "dismissed", "showFail:1001"), events.list);

        // the next load round fills the two places again, first in config order
        PkxMediation.loadInterstitial(IS_SID);
        idle();
        assertEquals(Arrays.asList(true, true, false, false), isReady());
    }

    @Test
    public void rewardedVideoIsPlayableShowsAndLoadsAgainAfterTheInterval() throws Exception {
        // Rewarded video loads on init with no load call, and playable is reported once.
        MediationTestSupport.reset(null);
        Events events = new Events();
        PkxMediation.setRewardedVideoListener(RV_SID, events);
        PkxMediation.init(RV_SID, PkxMediation.AD_UNIT.REWARDED_VIDEO);
        idle();
        assertEquals(Arrays.asList("playable"), events.list);
        assertEquals(Arrays.asList(true, true, false, false), rvAvailable());
        for (JSONObject ch : MediationTestSupport.config().getRvConfigBySid(RV_SID)) {
            assertEquals(RV_SID, AdapterRepository.getInstance().getAdapter(ch).getRewardVideoSid());
        }
        assertTrue(PkxMediation.isRewardedVideoAvailable(RV_SID));

        // A show plays the first available channel through start, completed and close and leaves
        // its place empty.
        PkxMediation.showRewardedVideo(RV_SID);
        idle();
        assertEquals(Arrays.asList("playable", "start", "completed", "close"), events.list);
        assertEquals(Arrays.asList(false, true, false, false), rvAvailable());

        // The empty place refills only once the 30-second interval has passed: after 29 seconds
        // nothing has changed, and one more second brings the first channel back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(Arrays.asList(false, true, false, false), rvAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(Arrays.asList(true, true, false, false), rvAvailable());
    }

    @Test
    public void eachAdapterServesInterstitialAndRewardedVideo() throws Exception {
        for (String name : STRATEGY_CHANNELS) {
            MediationTestSupport.reset(null);
            // The full strategy is restored first so that this adapter's is and rv entries can be
            // picked out by their index.
            JSONObject is = MediationTestSupport.config().getIsConfigBySid(IS_SID).get(STRATEGY_CHANNELS.indexOf(name));
            JSONObject rv = MediationTestSupport.config().getRvConfigBySid(RV_SID).get(STRATEGY_CHANNELS.indexOf(name));
            // A count-1 config holding only that channel, so each show in this round must go
            // through this adapter.
            MediationTestSupport.reset(config(1, new JSONArray().put(is), new JSONArray().put(rv)));
            Events isEvents = new Events();
            Events rvEvents = new Events();
            PkxMediation.setInterstitialListener(IS_SID, isEvents);
            PkxMediation.setRewardedVideoListener(RV_SID, rvEvents);
            PkxMediation.init(IS_SID, PkxMediation.AD_UNIT.INTERSTITIAL);
            PkxMediation.init(RV_SID, PkxMediation.AD_UNIT.REWARDED_VIDEO);
            idle();
            PkxMediation.loadInterstitial(IS_SID);
            idle();
            assertTrue(name, PkxMediation.isInterstitialReady(IS_SID));
            assertTrue(name, PkxMediation.isRewardedVideoAvailable(RV_SID));

            PkxMediation.showInterstitial(IS_SID);
            PkxMediation.showRewardedVideo(RV_SID);
            idle();
            Wait.until(() -> isEvents.list.size() == 2);
            assertEquals(name, Arrays.asList("present", "dismissed"), isEvents.list);
            assertEquals(name, Arrays.asList("playable", "start", "completed", "close"), rvEvents.list);
        }
    }

    @Test
    public void failedChannelsHandTheirPlaceToTheNext() throws Exception {
        // an unknown adapter, an empty pid that fails init (Bu) and one that fails the load (Gdt)
        JSONArray is = new JSONArray().put(channel("Nope_1", "p")).put(channel("Bu_1", "")).put(channel("Gdt_1", ""))
                .put(channel("AdMob_1", "admob-is"));
        // Both rewarded channels have empty pids, so no rewarded place fills.
        JSONArray rv = new JSONArray().put(channel("Bu_1", "")).put(channel("AdMob_1", ""));
        // With count 1, the single interstitial place passes over Nope_1 (no adapter), Bu_1 (init
        // fails) and Gdt_1 (load fails) to AdMob_1, at index 3.
        MediationTestSupport.reset(config(1, is, rv));
        Events isEvents = new Events();
        Events rvEvents = new Events();
        PkxMediation.setInterstitialListener(IS_SID, isEvents);
        PkxMediation.setRewardedVideoListener(RV_SID, rvEvents);
        PkxMediation.init(IS_SID, PkxMediation.AD_UNIT.INTERSTITIAL);
        PkxMediation.init(RV_SID, PkxMediation.AD_UNIT.REWARDED_VIDEO);
        PkxMediation.loadInterstitial(IS_SID);
        idle();
        assertTrue(AdapterRepository.getInstance().getAdapter(is.getJSONObject(3)).isInterstitialReady(is.getJSONObject(3)));
        PkxMediation.showInterstitial(IS_SID);
        idle();
        Wait.until(() -> isEvents.list.size() == 2);
        assertEquals(Arrays.asList("present", "dismissed"), isEvents.list);

        // no rewarded channel loads: a show reports the error
        assertFalse(PkxMediation.isRewardedVideoAvailable(RV_SID));
        // With nothing available, the show reports 1001 through onError, the same code an
        // interstitial show with nothing ready gives.
        PkxMediation.showRewardedVideo(RV_SID);
        idle();
        assertEquals(Arrays.asList("error:1001"), rvEvents.list);
    }

    @Test
    public void configParsesTheStrategyAndFallsBackToDefaults() throws Exception {
        // The strategy gives the same four channels for both sids, load counts of 2 and a rewarded
        // interval of 30; looking up interstitials by the rewarded sid gives null, not an empty
        // list.
        MediationTestSupport.reset(null);
        MediationConfigWrapper strategy = MediationTestSupport.config();
        assertEquals(STRATEGY_CHANNELS, names(strategy.getIsConfigBySid(IS_SID)));
        assertEquals(STRATEGY_CHANNELS, names(strategy.getRvConfigBySid(RV_SID)));
        assertEquals(2, strategy.getIsLoadCountBySid(IS_SID));
        assertEquals(2, strategy.getRvLoadCountBySid(RV_SID));
        assertEquals(30, strategy.getRvLoadIntervalBySid(RV_SID));
        assertNull(strategy.getIsConfigBySid(RV_SID));

        // An empty config string falls back to built-in defaults: six channels alternating Bu and
        // Gdt with subkeys 1 to 3, where the interstitial channels carry a timeout (10 for the
        // first) and the rewarded ones do not.
        MediationConfigWrapper defaults = new MediationConfigWrapper("");
        List<String> names = Arrays.asList("Bu_1", "Gdt_1", "Bu_2", "Gdt_2", "Bu_3", "Gdt_3");
        assertEquals(names, names(defaults.getIsConfigBySid(IS_SID)));
        assertEquals(names, names(defaults.getRvConfigBySid(RV_SID)));
        assertEquals(10, defaults.getIsConfigBySid(IS_SID).get(0).optInt("timeout"));
        assertFalse(defaults.getRvConfigBySid(RV_SID).get(0).has("timeout"));
        assertEquals(2, defaults.getIsLoadCountBySid(IS_SID));
        assertEquals(2, defaults.getRvLoadCountBySid(RV_SID));
        assertEquals(30, defaults.getRvLoadIntervalBySid(RV_SID));
    }

    @Test
    public void configEntriesWithoutChannelListGetNoChannels() throws Exception {
        // Entries without channelsParams still parse: the channel lists come back empty, not null,
        // and the count is still read.
        MediationConfigWrapper config = new MediationConfigWrapper(new JSONObject()
                .put("is", new JSONArray().put(new JSONObject().put("sid", IS_SID).put("count", 2)))
                .put("rv", new JSONArray().put(new JSONObject().put("sid", RV_SID).put("count", 1).put("inter", 30)))
                .toString());
        assertTrue(config.getIsConfigBySid(IS_SID).isEmpty());
        assertTrue(config.getRvConfigBySid(RV_SID).isEmpty());
        assertEquals(1, config.getRvLoadCountBySid(RV_SID));
    }

    @Test
    public void adMobRewardedUnitKeepsItsAdWhenAnotherUnitIsShownOrFailsToLoad() throws Exception {
        // Two AdMob rewarded units with a count of 2 both load on init.
        MediationTestSupport.reset(config(2, new JSONArray(), new JSONArray().put(channel("AdMob_1", "u1")).put(channel("AdMob_1", "u2"))));
        Events events = new Events();
        PkxMediation.setRewardedVideoListener(RV_SID, events);
        PkxMediation.init(RV_SID, PkxMediation.AD_UNIT.REWARDED_VIDEO);
        idle();
        // a load of a third unit fails (an empty unit id)
        AdapterRepository.getInstance().getAdapter(channel("AdMob_1", "")).fetchRewardedVideoForAutomaticLoad(channel("AdMob_1", ""), null);
        idle();

        // Both shows still play: neither the failed third load nor the first show takes the other
        // unit's ad, giving two full start, completed, close runs after a single playable.
        PkxMediation.showRewardedVideo(RV_SID);
        idle();
        PkxMediation.showRewardedVideo(RV_SID);
        idle();
        assertEquals(Arrays.asList("playable", "start", "completed", "close", "start", "completed", "close"), events.list);
    }

    @Test
    public void mintegralInitAnswersEveryWaitingInstanceAndRunsAgainAfterAFailure() throws Exception {
        MediationTestSupport.reset(null);
        // Mintegral's init state and waiting listeners are static, so these three channels share
        // one init.
        SmashEvents noAppId = new SmashEvents();
        SmashEvents first = new SmashEvents();
        SmashEvents second = new SmashEvents();
        AdapterRepository repository = AdapterRepository.getInstance();
        // An init with no appId fails, and the next init must still run rather than keep that
        // failure.
        repository.getAdapter(channel("Mintegral_1", "p0")).initInterstitial("", new JSONObject().put("unitId", "u0"), noAppId);
        idle();
        assertEquals(Arrays.asList("initFailed"), noAppId.list);

        JSONObject unit1 = new JSONObject().put("appId", "app").put("appKey", "key").put("unitId", "u1");
        JSONObject unit2 = new JSONObject().put("appId", "app").put("appKey", "key").put("unitId", "u2");
        // The second init is called before idle lets the first finish, so it waits, and one
        // success then answers both listeners.
        repository.getAdapter(channel("Mintegral_2", "p1")).initInterstitial("", unit1, first);
        // while that init runs
        repository.getAdapter(channel("Mintegral_3", "p2")).initInterstitial("", unit2, second);
        idle();
        assertEquals(Arrays.asList("initSuccess"), first.list);
        assertEquals(Arrays.asList("initSuccess"), second.list);
    }

    @Test
    public void adaptersAnswerCallsForPlacementsTheyNeverSetUp() throws Exception {
        MediationTestSupport.reset(null);
        // a rewarded reload for a config without a unit id, before any rewarded init
        for (String name : STRATEGY_CHANNELS) {
            JSONObject noUnit = new JSONObject().put("name", name);
            AdapterRepository.getInstance().getAdapter(noUnit).fetchRewardedVideoForAutomaticLoad(noUnit, null);
            idle();
        }

        SmashEvents events = new SmashEvents();
        // A Gdt show for a pid that never loaded fails through the smash listener's showFailed
        // rather than throwing.
        AdapterRepository.getInstance().getAdapter(channel("Gdt_1", "")).showInterstitial(channel("Gdt_1", "never"), events);
        idle();
        assertEquals(Arrays.asList("showFailed"), events.list);
    }

    @Test
    public void repositoryFindsAdaptersByNameAndCachesThem() throws Exception {
        MediationTestSupport.reset(null);
        // Gdt_2 gives a GdtAdapter with subkey 2, and a second lookup returns the cached object;
        // an unknown name or a missing name gives null.
        AbstractAdapter gdt = AdapterRepository.getInstance().getAdapter(new JSONObject().put("name", "Gdt_2"));
        assertTrue(gdt instanceof GdtAdapter);
        assertEquals("2", gdt.mSubKey);
        assertSame(gdt, AdapterRepository.getInstance().getAdapter(new JSONObject().put("name", "Gdt_2")));
        assertNull(AdapterRepository.getInstance().getAdapter(new JSONObject().put("name", "Nope_1")));
        assertNull(AdapterRepository.getInstance().getAdapter(new JSONObject()));
    }
}
