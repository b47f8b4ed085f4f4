/*
 * Tests the device report that AFInfoHelper.ready2report builds in CAPTURE mode. The inputs are a
 * stored referrer, one recorded launch and a sticky battery broadcast. The ipl_afc object may hold
 * only string values derived from those inputs. A second call shows the device-report count in
 * IPLPrefStorage going up.
 */
package com.alvarex.iplclient.info;

import static com.alvarex.iplclient.IplRun.app;
import static com.alvarex.iplclient.IplRun.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.alvarex.iplclient.IplRun;
import com.alvarex.iplclient.model.IPLPrefStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class AFInfoHelperTest {

    @Test
    public void deviceReportCarriesPackageSystemAndHardwareFactsAsStrings() throws Exception {
        IplRun.reset();
        IplRun.init(IplRun.CAPTURE);
        IPLPrefStorage storage = IPLPrefStorage.getInstance(app());
        storage.setInstallReferrer(storage.generateInstallReferrer("utm_source=x"));
        storage.onLaunch();
        // The battery state is sent as a sticky broadcast so it can be read without a live
        // receiver. Level 37 of scale 50 gives 74 percent. The temperature is in tenths of a
        // degree, so 315 gives 31 by integer division.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        AFInfoHelper.ready2report(app());
        drain();
        JSONObject afc = IplRun.payloads("ipl_afc").get(0).getJSONObject("ipl_afc");
        // Every value must be a String, numeric facts included.
        for (Iterator<String> it = afc.keys(); it.hasNext(); ) {
            assertTrue(afc.get(it.next()) instanceof String);
        }
        assertEquals("74", afc.getString("ba_l"));
        assertEquals("31", afc.getString("ba_t"));
        assertEquals("AC", afc.getString("ba_p"));
        assertEquals("utm_source=x", afc.getString("p_ref"));
        // No deeplink is stored, so p_dl is left out rather than sent empty.
        assertFalse(afc.has("p_dl"));
        assertEquals("1", afc.getString("cnt_lnch"));
        // cnt_af is 0 in the first report and 1 in the second, so the count is read before the
        // report bumps it.
        assertEquals("0", afc.getString("cnt_af"));
        assertEquals("", afc.getString("pkg_plvn"));
        assertEquals("0", afc.getString("sto_up"));
        assertTrue(afc.has("t_in") && afc.has("osv_n") && afc.has("s_rt") && afc.has("d_w") && afc.has("hw_mo"));
        assertEquals(1, storage.getAFCount());

        AFInfoHelper.ready2report(app());
        drain();
        assertEquals("1", IplRun.payloads("ipl_afc").get(1).getJSONObject("ipl_afc").getString("cnt_af"));
        // Each ready2report call sends its own report.
        assertEquals(2, IplRun.sent.size());
    }
}
