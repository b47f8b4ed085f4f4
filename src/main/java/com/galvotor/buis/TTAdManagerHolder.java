package com.galvotor.buis;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galvotor.stump.LogHelper;

/**
 * Starts the Pangle SDK once per process and hands out its ad manager.
 */
public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";

    private static boolean sInit;

    /**
     * Only the first call with a context starts the SDK; later calls, even with another app id, are
     * ignored. A null context is logged and skipped.
     */
    public static synchronized void init(Context context, String appId) {
        if (sInit) {
            return;
        }
        if (context == null) {
            LogHelper.e(TAG, "init skipped: no context");
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
        sInit = true;
    }

    /**
     * The SDK's manager. It does not throw before init, so an early caller gets the SDK's own error
     * for its load.
     */
    public static TTAdManager get() {
        if (!sInit) {
            LogHelper.w(TAG, "TTAdSdk is not init");
        }
        return TTAdSdk.getAdManager();
    }
}
