// Stand-in for the Mintegral ad SDK (not served by any registry): SDK init from an app id/key map, with consent settings.
package com.mintegral.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mintegral.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";

    public MIntegralSDK() {
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    /** 1: the user consents to data collection, 0: not. This stand-in collects nothing, so it only accepts the value. */
    public void setConsentStatus(Context context, int status) {
    }

    /** CCPA do-not-sell; accepted only, as above. */
    public void setDoNotTrackStatus(boolean doNotTrack) {
    }

    /** Succeeds when the map has an app id and key, fails otherwise; the result is posted to the main looper. */
    public void init(final Map<String, String> config, Context context, final SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (config != null && !TextUtils.isEmpty(config.get(KEY_APP_ID)) && !TextUtils.isEmpty(config.get(KEY_APP_KEY))) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }
}
