/*
 * Holds one name and one value as given. toString joins them as name=value without escaping;
 * URLEncodedUtils.format does the encoding for a query.
 */
package com.galvotor.network;

/**
 * One request parameter: a name and its value.
 */
public class NameValuePair {

    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
