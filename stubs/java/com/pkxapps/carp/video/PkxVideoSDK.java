// Stand-in for the Pkx video ad SDK (not served by any registry): keeps its config and the global show/click callback.
package com.pkxapps.carp.video;

import android.content.Context;
import android.util.Log;

public class PkxVideoSDK {
    public interface Callback {
        void onStartShow();

        void onClick(int type, String id);
    }

    public static String config;
    public static String testDeviceId;
    public static Boolean testUnitId = false;
    static Callback sCallback;

    public static void init(Context context, String jsonConfig) {
        config = jsonConfig;
        Log.d("PkxVideoSDK", "init " + jsonConfig);
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    public static void setBoomTestDeviceId(String deviceId) {
        testDeviceId = deviceId;
    }

    public static void setBoomTestUnitId(Boolean useTestUnitId) {
        testUnitId = useTestUnitId;
    }
}
