/*
 * Static one-time initialiser for the ad SDK. doInit, also reached through init, calls
 * SdkInitializer.init only while sInit is false; after that, get returns the holder instance.
 */
package com.dravotor.lib_ads.Topon;

import android.content.Context;

import ads.sdk.core.common.SdkInitializer;

/****
 * 初始化工具
 */

public final class ToponAdManagerHolder {

    public static boolean sInit;

    public static ToponAdManagerHolder mInstance;

    public static void doInit(Context context, String appId, String appKey) {
        if (!sInit) {
            SdkInitializer.init(context, appId, appKey);
            if (mInstance == null)
                mInstance = new ToponAdManagerHolder();
            sInit = true;
        }
    }

    /**
     * Throws a RuntimeException if called before doInit or init has run.
     */
    public static ToponAdManagerHolder get() {
        if (!sInit) {
            throw new RuntimeException("ToponAdSdk is not init, please check.");
        }
        return mInstance;
    }

    public static void init(Context context, String appId, String appKey) {
        doInit(context, appId, appKey);
    }
}
