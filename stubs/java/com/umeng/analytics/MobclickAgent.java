// Stand-in for the Umeng analytics SDK (not served by any registry): records sessions and events in `sent`.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Entries like "onEventObject page {AdInit=AdInit}" or "onResume com.x.MainActivity". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String entry) {
        sent.add(entry);
        Log.d(TAG, entry);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        record("onEventObject " + eventId + " " + values);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getName());
    }
}
