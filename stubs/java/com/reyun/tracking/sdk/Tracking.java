// Stand-in for the Reyun tracking SDK (not served by any registry): keeps the init key and channel.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

public class Tracking {
    public static String appKey;
    public static String channelId;

    public static void initWithKeyAndChannelId(Application application, String key, String channel) {
        appKey = key;
        channelId = channel;
        Log.d("Tracking", "initWithKeyAndChannelId key=" + key + " channel=" + channel);
    }
}
