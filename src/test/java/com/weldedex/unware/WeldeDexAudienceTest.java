/*
 * Checks that WeldeDexAudience init plus a strategy pull fill both the promo settings in
 * SharedPreUtils and the per-placement DataPipeMgr settings. A second test covers the show
 * counters, the organic flag, a stats report and font lookup. setUp clears the singleton's
 * mInstance so each test starts from a new instance.
 */
package com.weldedex.unware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import com.galvotor.stats.StrategyPuller;
import com.galvotor.stump.SharedPrefsUtils;
import com.weldedex.promo.PromoKit;
import com.weldedex.promo.xv.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class WeldeDexAudienceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PromoKit.fresh(app);
        PromoKit.set(WeldeDexAudience.class, "mInstance", null);
    }

    @Test
    public void strategyConfigReachesThePromoAndDataPipeStores() throws Exception {
        // Called before init and the pull so the server it returns is running; the URL itself is
        // not needed here.
        PromoKit.server();
        WeldeDexAudience.getInstance().init(app);
        // init records a first active time greater than zero.
        assertTrue(LimitConfigMgr.getFirstActiveTime(app) > 0);
        new StrategyPuller(app).pullStrategy();
        Wait.until(() -> SharedPreUtils.getDLIsShowTotalNoAd(app) == 10); // the last value setDLConfig writes
        // The pull stores two placement ids, 171543 for video and 171542; DataPipeMgr keys its
        // settings by 171542 and links it to video sid 171543.
        assertEquals(171543, SharedPreUtils.getDLVdPid(app));
        assertEquals(171542, SharedPreUtils.getDLIsPid(app));
        assertEquals(1, SharedPreUtils.getDLIsSwitch(app));
        assertEquals(30, SharedPreUtils.getDLIsTimeInterval(app));
        assertEquals(10, SharedPreUtils.getDLVdShowTotal(app));
        assertEquals(1, SharedPreUtils.getDLIsSwitchNoAd(app));
        assertEquals(1, DataPipeMgr.getHybridSwitch(app, 171542));
        assertEquals(171543, DataPipeMgr.getVSid(app, 171542));
        // The hybrid order is stored as an array of three one-letter names.
        assertArrayEquals(new String[]{"i", "v", "n"}, DataPipeMgr.getHybridOrder(app, 171542));
        assertEquals(30, DataPipeMgr.getProtectIntervalTime(app, 171542, "non"));
    }

    @Test
    public void limitsOrganicFlagStatsAndFonts() throws Exception {
        // Interstitial and pop counts are kept separately: two increments give 2, one gives 1.
        LimitConfigMgr.increaseInterstitialAdShowCounts(app);
        LimitConfigMgr.increaseInterstitialAdShowCounts(app);
        LimitConfigMgr.increasePopAdShowCounts(app);
        assertEquals(2, LimitConfigMgr.getISShowCounts(app));
        assertEquals(1, LimitConfigMgr.getPopShowCounts(app));

        // The not-organic flag lands both in LimitConfigMgr and in the SharedPrefsUtils store.
        WeldeDexAudience.onNotOrganic(app);
        assertFalse(LimitConfigMgr.isOrganicUser(app));
        assertFalse(SharedPrefsUtils.getInstance(app).getIsOrganicUser());

        StatsReportHelper.reportSplashAdShow(app, "s");
        // The splash report is written asynchronously, so the test waits for exactly one record
        // carrying both fields.
        Wait.until(() -> PromoKit.records(app, "\"sass\":\"s\"", "\"otp\":\"sas\"") == 1);

        Typeface light = FontsManager.getFontType(app, FontsManager.FONT_LIGHT);
        Typeface thin = FontsManager.getFontType(app, FontsManager.FONT_THIN);
        assertNotNull(light);
        assertNotSame(light, thin);
        // Font type 0 returns the same Typeface instance as FONT_LIGHT, while FONT_THIN returns a
        // different one.
        assertSame(light, FontsManager.getFontType(app, 0));
        assertTrue(FontsManager.isEnglish(app));
    }
}
