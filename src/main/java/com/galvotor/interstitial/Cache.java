package com.galvotor.interstitial;

import com.galvotor.entity.strategy.Native;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of interstitial ads by pid.
 */
public class Cache {

    private static final Cache INSTANCE = new Cache();

    private final Map<Integer, Native> mAds = new HashMap<>();

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    /**
     * Destroys every stored ad and empties the store.
     */
    public synchronized void clearCache() {
        for (Native ad : mAds.values()) {
            ad.destroy();
        }
        mAds.clear();
    }
}
