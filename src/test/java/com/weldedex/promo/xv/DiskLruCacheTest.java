/*
 * Checks the disk LRU cache against its size limit, its rule of one editor per key, aborted edits,
 * and reopening on the same folder; put() writes one value and commits it.
 */
package com.weldedex.promo.xv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(DiskLruCache cache, String key, int bytes) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        // The stream is closed by try-with-resources before commit() runs.
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[bytes]);
        }
        editor.commit();
    }

    @Test
    public void sizeLimitEvictsTheLeastRecentlyUsed() throws Exception {
        File dir = tmp.getRoot();
        // App version 1, one value per entry, 100-byte limit: three 40-byte entries total 120, so
        // one must be evicted.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 100);
        int[] trimmed = {0};
        // Adds up the sizes of trimmed entries; evicting only b gives 40.
        cache.setTrimCallback(size -> trimmed[0] += size);
        put(cache, "a", 40);
        put(cache, "b", 40);
        assertNotNull(cache.get("a")); // a becomes the most recently used
        put(cache, "c", 40);
        // b is evicted rather than a, bringing the total back down to 80.
        assertNull(cache.get("b"));
        assertEquals(40, trimmed[0]);
        assertEquals(40, cache.get("c").getFile(0).length());

        // a second editor for a key is refused, and an aborted edit keeps the old value
        DiskLruCache.Editor editor = cache.edit("a");
        assertNull(cache.edit("a"));
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[10]);
        }
        editor.abort();
        assertEquals(40, cache.get("a").getFile(0).length());

        assertNotNull(DiskLruCache.open(dir, 1, 1, 100).get("c")); // entries survive a reopen
        assertNull(DiskLruCache.open(dir, 2, 1, 100).get("a")); // another app version starts empty
    }
}
