/*
 * Resets mediation state between tests. The first reset pulls the strategy from StandInServer and
 * keeps its mediation config in a static field. Every reset then stores that config or a given
 * one, drops the PkxMediationObject singleton, empties the adapter cache, returns the Mintegral
 * adapter's static init state and clears its static set of waiting listeners, and builds a fresh
 * foreground activity. config reads the stored config back. Events and SmashEvents record
 * callbacks as short strings in call order for tests to compare.
 */
package com.synovan;

import android.app.Activity;
import android.content.Context;

import com.galvotor.CarpError;
import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stats.StrategyPuller;
import com.galvotor.stump.SharedPrefsUtils;
import com.synovan.interfaces.InterstitialSmashListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testutil.Wait;

/** Fresh mediation state for a test: the strategy's mediation config, a new engine and adapters, a foreground activity. */
public final class MediationTestSupport {

    /**
     * The interstitial and rewarded sids the pulled strategy carries; PkxMediationTest builds its
     * own configs under the same two.
     */
    public static final int IS_SID = 171542;
    public static final int RV_SID = 171543;

    /**
     * Mediation config from the first strategy pull, kept in this static for the rest of the run
     * so later resets skip the pull; null until then.
     */
    private static String sStrategyConfig;

    private MediationTestSupport() {
    }

    /** Pulls the strategy from the stand-in server once, then stores its mediation config again (or the given one). */
    public static Activity reset(String config) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefsUtils prefs = SharedPrefsUtils.getInstance(app);
        // The stored config is emptied before the pull, so the wait below ends only on a value
        // this pull stored.
        if (sStrategyConfig == null) {
            StandInServer.start();
            prefs.setMediationConfig("");
            prefs.setPrioTime(0);
            prefs.resetPriorityServerPullTime(0);
            new StrategyPuller(app).pullStrategy();
            Wait.until(() -> !prefs.getMediationConfig().isEmpty());
            sStrategyConfig = prefs.getMediationConfig();
        }
        // A null argument means the strategy's own config.
        prefs.setMediationConfig(config != null ? config : sStrategyConfig);
        set(PkxMediationObject.class, null, "sInstance", null);
        ((Map<?, ?>) get(AdapterRepository.getInstance(), "adapters")).clear();
        // MintegralAdapter keeps its init state and waiting listeners in static fields, which
        // would carry an earlier test's init over. The state is set back to its first enum
        // constant and the listener set is cleared.
        Class<?> initState = Class.forName("com.synovan.adapters.MintegralAdapter$InitState");
        Class<?> mintegral = Class.forName("com.synovan.adapters.MintegralAdapter");
        set(mintegral, null, "initState", initState.getEnumConstants()[0]);
        Field waiting = mintegral.getDeclaredField("initCallbackListeners");
        waiting.setAccessible(true);
        ((Set<?>) waiting.get(null)).clear();
        // The adapters create and show their ads on the foreground activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Parses whatever config is stored now, so it reflects the last reset.
     */
    public static MediationConfigWrapper config() {
        return new MediationConfigWrapper(SharedPrefsUtils.getInstance(RuntimeEnvironment.getApplication()).getMediationConfig());
    }

    /**
     * Reads a field declared on the object's own class; an inherited field is not found and
     * getDeclaredField throws NoSuchFieldException.
     */
    public static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Writes a field declared on cls; a null target is used for static fields.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Records the app-facing events in order. */
    public static class Events implements InterstitialListener, VideoListener {
        /**
         * A CopyOnWriteArrayList lets a test poll and read the list while callbacks add to it from
         * another thread.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        /**
         * Each entry is the callback name, followed by the error code after a colon where there is
         * one, e.g. showFail:1001.
         */
        @Override public void onShowFail(int errcode) { list.add("showFail:" + errcode); }
        @Override public void onDismissed() { list.add("dismissed"); }
        @Override public void onPresent() { list.add("present"); }
        @Override public void onClicked() { list.add("clicked"); }
        @Override public void onStart() { list.add("start"); }
        @Override public void onEnd() { list.add("end"); }
        @Override public void onClick() { list.add("click"); }
        @Override public void onCompleted() { list.add("completed"); }
        @Override public void onClose() { list.add("close"); }
        @Override public void onError(CarpError error) { list.add("error:" + error.getErrorCode()); }
        @Override public void onPlayable() { list.add("playable"); }
    }

    /** Records what an adapter tells its interstitial smash, in order. */
    public static class SmashEvents implements InterstitialSmashListener {
        /**
         * Errors are recorded by name only, without their code.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        @Override public void onInterstitialInitSuccess() { list.add("initSuccess"); }
        @Override public void onInterstitialInitFailed(CarpError error) { list.add("initFailed"); }
        @Override public void onInterstitialAdReady() { list.add("ready"); }
        @Override public void onInterstitialAdLoadFailed(CarpError error) { list.add("loadFailed"); }
        @Override public void onInterstitialAdOpened() { list.add("opened"); }
        @Override public void onInterstitialAdShowSucceeded() { list.add("shown"); }
        @Override public void onInterstitialAdShowFailed(CarpError error) { list.add("showFailed"); }
        @Override public void onInterstitialAdClicked() { list.add("clicked"); }
        @Override public void onInterstitialAdClosed() { list.add("closed"); }
    }
}
