/*
 * Tests HttpRequest against a JDK HttpServer on a free loopback port, and tests
 * URLEncodedUtils.format. The /echo handler replies gzip-encoded with the request method, a colon
 * and the request body, so the assertions show that HttpRequest sends the method and body and
 * unpacks a gzip response. /missing answers 404 with no body, showing that an error status comes
 * back as a response code. Each test gets a newly created server, which is stopped afterwards.
 */
package com.galvotor.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port zero lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the request body (gunzipped when it says gzip) back gzipped, with the method in a header.
        server.createContext("/echo", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // Only a body that declares gzip is unpacked; the empty GET body is echoed as it is.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(new java.io.ByteArrayInputStream(in)).readAllBytes();
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write((exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // The header is set in lower case and read back under Last-Modified, so the response
            // header lookup must match regardless of that case difference.
            exchange.getResponseHeaders().set("last-modified", "Thu, 01 Jan 1970 00:00:00 GMT");
            // Passing the exact compressed size sends a fixed-length body that matches the bytes
            // written below.
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the status and headers with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndGzippedPostComeBackUnpacked() throws Exception {
        HttpResponse get = new HttpRequest(base + "/echo", HttpRequest.RequestType.GET.name(), null).makeRequest();
        assertEquals(200, get.getResponseCode());
        // An empty GET body echoes as "GET:" with nothing after the colon.
        assertEquals("GET:", new String(get.getResponseBody(), StandardCharsets.UTF_8));
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", get.getResponseHeaders().get("Last-Modified").get(0));

        // The test compresses the POST body itself, and its Content-Encoding header tells the
        // handler to unpack it before echoing.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(body)) {
            gz.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        }
        HttpRequest post = new HttpRequest(base + "/echo", HttpRequest.RequestType.POST.name(),
                Collections.singletonMap("Content-Encoding", Arrays.asList("gzip")));
        post.setBody(body.toByteArray());
        assertEquals("POST:{\"a\":1}", new String(post.makeRequest().getResponseBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void errorStatusComesBack() throws Exception {
        assertEquals(404, new HttpRequest(base + "/missing", "GET", null).makeRequest().getResponseCode());
    }

    @Test
    public void formatEncodesPairsWithoutLeadingMark() {
        // The expected string traces the encoding: "1,2" becomes 1%2C2, the space in "a b&c"
        // becomes + and the ampersand %26, the asterisk stays literal, and the null value leaves
        // nothing after "pk=". No leading question mark is added.
        assertEquals("sid=1%2C2&res=1080*460&pk=&q=a+b%26c",
                URLEncodedUtils.format(Arrays.asList(new NameValuePair("sid", "1,2"), new NameValuePair("res", "1080*460"),
                        new NameValuePair("pk", null), new NameValuePair("q", "a b&c"))));
        // A null list gives an empty result rather than an exception.
        assertEquals("", URLEncodedUtils.format(null));
    }
}
