package com.alvarex.iplclient.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background worker thread for the library's blocking lookups, run in posting order.
 */
public class ThreadUtils {

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ipl-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void postWorker(Runnable runnable) {
        sWorker.execute(runnable);
    }
}
