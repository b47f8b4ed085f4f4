/*
 * Tests IPLPrefStorage's write-once rules. The referrer and the deeplink keep the first value
 * stored. Answers from a stubbed InstallReferrerClient are copied into an InstallReferrer. Install
 * info is built only once both the referrer and the deeplink are known, and stays fixed after
 * that. The stub client lets loadReferrerClient run without any service binding.
 */
package com.alvarex.iplclient.model;

import static com.alvarex.iplclient.IplRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import com.alvarex.iplclient.IplRun;
import com.alvarex.iplclient.basic.IPLLib;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPLPrefStorageTest {

    private IPLPrefStorage storage;

    @Before
    public void setUp() throws Exception {
        IplRun.reset();
        storage = IPLPrefStorage.getInstance(app());
    }

    /** A connected referrer client answering details, or failing when details is null. */
    private static InstallReferrerClient client(final ReferrerDetails details) {
        // The stub reports ready, and its connection methods do nothing. Only getInstallReferrer
        // matters to loadReferrerClient.
        return new InstallReferrerClient() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void startConnection(InstallReferrerStateListener listener) {
            }

            @Override
            public void endConnection() {
            }

            @Override
            public ReferrerDetails getInstallReferrer() throws RemoteException {
                if (details == null) throw new RemoteException("gone");
                return details;
            }
        };
    }

    @Test
    public void referrerAndDeeplinkAreWrittenOnce() throws Exception {
        // The bundle keys are the ones ReferrerDetails reads for the referrer string and the two
        // second-based timestamps.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=x");
        answer.putLong("referrer_click_timestamp_seconds", 11);
        answer.putLong("install_begin_timestamp_seconds", 22);
        InstallReferrer first = storage.loadReferrerClient(client(new ReferrerDetails(answer)), 0);
        storage.setInstallReferrer(first);
        // The referrer is already set, so this second value is ignored and every field, received
        // time included, stays from the first.
        storage.setInstallReferrer(storage.generateInstallReferrer("utm_source=y"));
        InstallReferrer stored = storage.getInstallReferrer();
        assertEquals("utm_source=x", stored.getReferrer());
        assertEquals(11, stored.getClickTime());
        assertEquals(22, stored.getBeginInstallTime());
        assertEquals(0, stored.getResponseCode());
        assertEquals(first.getReceivedTimeMillis(), stored.getReceivedTimeMillis());
        assertTrue(stored.getFromInstallToNowTimeMillis() >= 0);
        // A RemoteException from the client becomes an empty referrer with zero times rather than
        // an exception.
        InstallReferrer failed = storage.loadReferrerClient(client(null), 0);
        assertEquals("", failed.getReferrer());
        assertEquals(0, failed.getClickTime());

        // The deeplink is null until set. The first value stays, and setting it marks it as
        // confirmed.
        assertNull(storage.getDeeplinkContent());
        storage.setDeeplinkContent("app://first");
        storage.setDeeplinkContent("app://second");
        assertEquals("app://first", storage.getDeeplinkContent());
        assertTrue(storage.isDeepLinkConfirmed());
    }

    @Test
    public void installInfoIsASnapshotOnceReferrerAndDeeplinkAreKnown() {
        IPLLib.InitParameter parameter = new IPLLib.InitParameter(app());
        parameter.signature = "r1";
        parameter.lc = "123";
        parameter.firstActiveTime = 1000L;
        storage.setInstallReferrer(storage.generateInstallReferrer("utm_source=x"));
        // A referrer alone is not enough: without a known deeplink no install info is built.
        assertNull(storage.getInstallInfo(parameter));
        // The retry is counted before the deeplink is settled. An empty string still counts as a
        // known deeplink.
        storage.increaseDeeplinkRetried();
        storage.setDeeplinkContent("");
        InstallInfo info = storage.getInstallInfo(parameter);
        assertEquals("utm_source=x", info.getReferrer());
        assertEquals("", info.getDeepLink());
        assertEquals(1, info.getDeepLinkRetry());
        assertEquals("r1", info.getSign());
        assertEquals("123", info.getLc());
        assertEquals(1000L, info.getFirstActiveTimeMillis());
        assertTrue(info.getDeepLinkFetchedTime() > 0);

        // Once the install info exists, a new signature or another retry does not change it, and
        // getSign returns the sign kept in it.
        parameter.signature = "r2";
        storage.increaseDeeplinkRetried();
        assertEquals("r1", storage.getInstallInfo(parameter).getSign());
        assertEquals("r1", storage.getSign());
    }
}
