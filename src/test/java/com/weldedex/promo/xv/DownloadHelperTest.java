/*
 * Drives DownloadHelper's queue against the local server and a one-off redirecting server,
 * recording each callback as a line in got. Completion lines carry the file size and whether it
 * came from the cache; error lines carry the message of the exception's cause. Each test enqueues
 * downloads, then waits until the expected number of lines has arrived, because downloads finish
 * on other threads.
 */
package com.weldedex.promo.xv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.weldedex.promo.PromoKit;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadHelper helper = DownloadHelper.getInstance();
    /**
     * A CopyOnWriteArrayList, because callbacks add to it from download threads while the test
     * thread polls its size.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
        @Override
        public void onCompletion(String realUrl, String fileKey, int fileSize, boolean fromCache) {
            got.add(fileSize + (fromCache ? " cached" : " downloaded"));
        }

        @Override
        public void onProgress(String url, int progress) {
        }

        @Override
        public void onError(Object e) {
            // An Exception is reduced to its cause's message, which the failure test matches by
            // prefix; any other value is printed as it is.
            got.add("error " + (e instanceof Exception ? ((Exception) e).getCause().getMessage() : e));
        }
    };
    private String server;

    @Before
    public void setUp() throws Exception {
        server = PromoKit.server();
        PromoKit.fresh(app);
    }

    @Test
    public void downloadsOnceThenAnswersFromTheCache() throws Exception {
        String url = server + "/files/promo.mp4";
        // Same URL twice: the expected result is one real download followed by one answer from the
        // cache.
        helper.enqueueDownload(url, callback);
        helper.enqueueDownload(url, callback);
        Wait.until(() -> got.size() == 2);
        assertEquals("[58611 downloaded, 58611 cached]", got.toString());
        // The cache key resolves to a file holding the whole clip.
        assertEquals(58611, helper.getCachedFile(helper.getCacheKey(url)).length());
    }

    @Test
    public void failedDownloadsCacheNothingAndCanBeTriedAgain() throws Exception {
        File files = tmp.newFolder("files");
        // A 1000-byte file that the server does serve, but the helper is expected to reject as too
        // small.
        Files.write(new File(files, "small.mp4").toPath(), new byte[1000]);
        String before = System.getProperty("pkx.server.data");
        // Points the server's data folder at the temporary folder; the old value is restored in
        // finally so other tests see the usual files.
        System.setProperty("pkx.server.data", tmp.getRoot().getPath());
        try {
            helper.enqueueDownload(server + "/files/missing.mp4", callback);
            helper.enqueueDownload(server + "/files/small.mp4", callback);
            Wait.until(() -> got.size() == 2);
            // Neither failure leaves a cache key, so nothing was cached for either URL.
            assertNull(helper.getCacheKey(server + "/files/missing.mp4"));
            assertNull(helper.getCacheKey(server + "/files/small.mp4"));
            // the file is there now: the refused URL downloads
            Files.copy(new File("stubs/server/files/promo.mp4").toPath(), new File(files, "missing.mp4").toPath());
            // Enqueuing the URL that got a 404 again now succeeds, so the earlier failure is not
            // remembered.
            helper.enqueueDownload(server + "/files/missing.mp4", callback);
            Wait.until(() -> got.size() == 3);
        } finally {
            if (before == null) System.clearProperty("pkx.server.data");
            else System.setProperty("pkx.server.data", before);
        }
        assertTrue(got.get(0), got.get(0).startsWith("error connect error, response code is 404"));
        assertTrue(got.get(1), got.get(1).startsWith("error file too small, size is :1000"));
        assertEquals("58611 downloaded", got.get(2));
    }

    @Test
    public void followsARedirectItHandles() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.getResponseHeaders().set("Location", server + "/files/promo.mp4");
            // A 302 with length -1 sends headers only; Location points at the real clip on the
            // main server.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        moved.start();
        // the platform's own following is off, so the redirect reaches the helper's code
        HttpURLConnection.setFollowRedirects(false);
        try {
            helper.enqueueDownload("http://127.0.0.1:" + moved.getAddress().getPort() + "/promo.mp4", callback);
            Wait.until(() -> got.size() == 1);
        } finally {
            // Restored in finally because setFollowRedirects is a process-wide static setting.
            HttpURLConnection.setFollowRedirects(true);
            moved.stop(0);
        }
        // A single completion with the full clip size shows the redirect was followed to the real
        // file.
        assertEquals("[58611 downloaded]", got.toString());
    }
}
