/*
 * Stateless wrappers that forward to the matching android.util.Log level; they log
 * unconditionally, so callers such as IPLLib check Flag.DEBUG_LOG themselves before calls meant
 * only for debugging.
 */
package com.alvarex.iplclient.utils;

import android.util.Log;

/**
 * Logging of the IPL library under one tag; the caller's tag goes into the message.
 */
public class LogHelper {

    /**
     * For example d("IPLLib", "init") logs "[IPLLib] init" under this tag.
     */
    private static final String TAG = "IPLLib";

    public static void i(String subTag, String content) {
        Log.i(TAG, "[" + subTag + "] " + content);
    }

    public static void d(String subTag, String content) {
        Log.d(TAG, "[" + subTag + "] " + content);
    }

    public static void w(String subTag, String content) {
        Log.w(TAG, "[" + subTag + "] " + content);
    }

    public static void e(String subTag, String content) {
        Log.e(TAG, "[" + subTag + "] " + content);
    }

    public static void e(String subTag, String content, Throwable throwable) {
        Log.e(TAG, "[" + subTag + "] " + content, throwable);
    }

    public static void e(String subTag, Throwable throwable) {
        // The message is the throwable's toString, followed by its stack trace.
        Log.e(TAG, "[" + subTag + "] " + throwable, throwable);
    }

    /**
     * Debug line formatted with String.format.
     */
    public static void log(String subTag, String format, Object... args) {
        // A format that doesn't match the arguments makes String.format throw before anything is
        // logged.
        Log.d(TAG, "[" + subTag + "] " + String.format(format, args));
    }
}
