package com.galvotor.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * One synchronous HTTP request over HttpURLConnection. The caller's headers are sent as given, and a
 * gzip response body is unpacked before it is returned.
 */
public class HttpRequest {

    public enum RequestType {
        GET, POST
    }

    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * The setting that points the SDK's servers elsewhere, e.g. "http://127.0.0.1:8080" for the
     * stand-in server: when set, it replaces the scheme, host and port of every request URL.
     */
    public static final String SERVER_SETTING = "pkx.server";

    private final String mUrl;
    private final String mMethod;
    private final Map<String, List<String>> mHeaders;
    private byte[] mBody;

    /**
     * @param method a RequestType name, "GET" or "POST"
     */
    public HttpRequest(String url, String method, Map<String, List<String>> headers) {
        String server = System.getProperty(SERVER_SETTING);
        mUrl = server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
        mMethod = method;
        mHeaders = headers;
    }

    /**
     * The bytes are sent as they are; any Content-Encoding header must match them.
     */
    public void setBody(byte[] body) {
        mBody = body;
    }

    public HttpResponse makeRequest() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            conn.setRequestMethod(mMethod);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (mHeaders != null) {
                for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
                    for (String value : header.getValue()) {
                        conn.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (mBody != null && RequestType.POST.name().equals(mMethod)) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(mBody.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(mBody);
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line comes under a null key.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    body = readAll(in);
                } finally {
                    in.close();
                }
            }
            // A 304 or an empty reply may still name gzip, so only a non-empty body is unpacked.
            if (body.length > 0 && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(body));
                try {
                    body = readAll(gzip);
                } finally {
                    gzip.close();
                }
            }
            return new HttpResponse(code, headers, body);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
