/*
 * Static helpers for debug logging and main-thread dispatch. i logs under uTag when DEBUG_ENABLE
 * or isDebug is set, and isDebug is set by SetDebug or by Init for a debuggable app. showToast
 * does nothing, and requestBanner only logs its arguments.
 */
package com.dravotor.lib_ads.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Utils {
    public static boolean DEBUG_ENABLE= false;
    public static boolean isDebug = false;
    public static String uTag = "wj_smo";

    public static void SetDebug(boolean b){
        isDebug = b;
    }

    /**
     * Turns logging on for a debuggable build of the host app.
     */
    public static void Init(Activity activity) {
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebug = true;
        }
    }

    public static void showToast(String text) {
    }

    public static void i(String text) {
        if (DEBUG_ENABLE || isDebug)
            Log.i(uTag, text);
    }

    public static void runOnUiThread(Runnable r) {
        runOnUiThread(false, r);
    }

    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts r to the main-thread handler when now is true or the caller is off the main thread;
     * otherwise it runs r inline at once.
     */
    public static void runOnUiThread(boolean now, Runnable r) {
        if (now || Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    public static void requestBanner(float f, float f2, int i) {
        i("requestBanner(): f=" + f + " f2=" + f2 + " i=" + i);
    }
}
