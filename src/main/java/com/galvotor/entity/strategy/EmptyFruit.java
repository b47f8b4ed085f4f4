/*
 * A do-nothing channel: it holds no context, reports zero valid entries and zero cache size, and
 * polls null, so callers can use the shared instance where no real source exists.
 */
package com.galvotor.entity.strategy;

public class EmptyFruit extends StumpFruit {

    private static final int EMPTY_SID = 1;

    private static final int EMPTY_CACHE_SIZE = 0;

    public static final EmptyFruit INSTANCE = new EmptyFruit();

    public EmptyFruit() {

        // No context is passed; the base constructor still runs its sid check on 1 and stores a
        // wait time of zero.
        super(null, EMPTY_SID, 0l);

    }

    @Override
    public void refresh() {

    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public int getValidCount() {
        return 0;
    }

    @Override
    public int getCacheSize() {
        return EMPTY_CACHE_SIZE;
    }

    @Override
    public void updateCacheSizeAndWt(int cacheSize) {

    }

    @Override
    public void clearCache() {

    }
}
