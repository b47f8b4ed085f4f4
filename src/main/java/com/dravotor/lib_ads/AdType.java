package com.dravotor.lib_ads;

/**
 * Ad platforms, named as in the "platform" field of the ad config.
 */
public enum AdType {
    Topon("topon"),
    ChuanShanJia("csj");

    private final String mValue;

    AdType(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }
}
