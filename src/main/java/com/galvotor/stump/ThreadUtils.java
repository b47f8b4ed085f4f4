package com.galvotor.stump;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread runner.
 */
public class ThreadUtils {

    /**
     * Runs inline on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
