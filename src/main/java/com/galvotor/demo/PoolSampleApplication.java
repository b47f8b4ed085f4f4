package com.galvotor.demo;

import android.app.Application;

import com.galvotor.stump.PkxAudience;

/**
 * The apps' start: inits the SDK from assets/pkx_game_ids.json and registers the activity lifecycle
 * monitor before any screen uses them.
 */
public class PoolSampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PkxAudience.initWithJsonInAssets(this);
        PkxAudience.initLifecycleMonitor(this);
    }
}
