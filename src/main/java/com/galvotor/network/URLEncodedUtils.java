package com.galvotor.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds a form-encoded query string from parameters.
 */
public class URLEncodedUtils {

    private static final String CHARSET = "UTF-8";

    private URLEncodedUtils() {
    }

    /**
     * UTF-8 encodes each pair as name=value and joins them with '&', without a leading '?'. A null
     * value gives "name=".
     */
    public static String format(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair pair : params) {
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(pair.getName())).append('=');
            if (pair.getValue() != null) {
                result.append(encode(pair.getValue()));
            }
        }
        return result.toString();
    }

    private static String encode(String content) {
        try {
            return URLEncoder.encode(content, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
