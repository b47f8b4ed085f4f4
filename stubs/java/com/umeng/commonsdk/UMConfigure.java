// Stand-in for the Umeng analytics SDK (not served by any registry): keeps the init values so a run can read them.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean logEnabled;

    public static void init(Context context, String key, String channelId, int type, String pushSecret) {
        appKey = key;
        channel = channelId;
        deviceType = type;
        Log.d("UMConfigure", "init appKey=" + key + " channel=" + channelId + " type=" + type);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
