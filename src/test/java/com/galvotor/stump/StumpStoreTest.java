/*
 * Builds a config with PkxConfig and PlacementConfig, turns it into JSON, adds is_sid and af_key
 * by hand, and checks that ToughLicenseManager.loadJsonObjIntoMap fills its lookups from it. The
 * native, interstitial and video placements come out as pid types 0 and 2 and a video sid, and an
 * unknown sid gets -1.
 */
package com.galvotor.stump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvotor.config.PkxConfig;
import com.galvotor.config.PlacementConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StumpStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licenseManagerLoadsTheJsonPkxConfigBuilds() throws Exception {
        JSONObject json = PkxConfig.create()
                .nativeAd(PlacementConfig.create(501).addKeyVal("buid", "bu-501").build())
                .interstitialAd(PlacementConfig.create(502).addKeyVal("gdtid", "gdt-502").build())
                .videoAd(PlacementConfig.create(503).build())
                .appLicense("lic-1")
                .build().toJSONObject();
        // is_sid and af_key are put straight onto the built JSON; the manager must read them as
        // interstitial sid 502 and AF key "af".
        json.put("is_sid", 502).put("af_key", "af");

        ToughLicenseManager manager = ToughLicenseManager.getInstance(context);
        // The manager is the application's shared instance, so containsAll is checked below rather
        // than equality, leaving room for ids it already held.
        manager.loadJsonObjIntoMap(json);

        assertTrue(manager.getSids().containsAll(java.util.Arrays.asList(501, 502, 503)));
        assertEquals(0, manager.getPidType(501));
        assertEquals(2, manager.getPidType(502));
        assertTrue(manager.isSidVideo(503));
        assertFalse(manager.isSidVideo(501));
        assertEquals("bu-501", manager.getBuidBySid(501));
        assertEquals("gdt-502", manager.getGdtidBySid(502));
        assertEquals(502, manager.getInterstitialSid());
        assertEquals("af", manager.getAfKey());
        // A sid that is absent from every loaded config gets pid type -1.
        assertEquals(-1, manager.getPidType(999));
        // Only that the license is non-empty is checked, not that it equals lic-1.
        assertFalse(manager.getLicense().isEmpty());
    }
}
