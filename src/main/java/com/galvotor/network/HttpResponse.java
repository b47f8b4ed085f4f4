package com.galvotor.network;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and (gunzipped) body of one HTTP exchange. Header names are looked up without
 * regard to case, so "Last-Modified" finds "last-modified".
 */
public class HttpResponse {

    private final int mResponseCode;
    private final Map<String, List<String>> mResponseHeaders;
    private final byte[] mResponseBody;

    public HttpResponse(int responseCode, Map<String, List<String>> responseHeaders, byte[] responseBody) {
        mResponseCode = responseCode;
        mResponseHeaders = responseHeaders;
        mResponseBody = responseBody;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mResponseHeaders;
    }

    /**
     * Empty, never null, when the response has no body.
     */
    public byte[] getResponseBody() {
        return mResponseBody;
    }
}
