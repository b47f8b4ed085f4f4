/*
 * Lazily creates the ad image cache directory under the app's cache dir and holds it for the
 * process.
 */
package com.galvotor.imageloader;

import android.content.Context;

import com.galvotor.stump.LogHelper;

import java.io.File;

/**
 * Process-wide holder of the ad image cache directory.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final String CACHE_DIR = "pkx_image";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ImageDownloader INSTANCE = new ImageDownloader();

    /**
     * Stays null until initCachePath succeeds; a null context or a failed mkdirs leaves it null,
     * so a later call tries again.
     */
    private File mCacheDir;

    private ImageDownloader() {
    }

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Creates <cacheDir>/pkx_image once; later calls keep the first directory.
     */
    public synchronized void initCachePath(Context context) {
        if (mCacheDir != null || context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        // An existing directory is reused as it is; only a missing one is created.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.e(TAG, "can't create " + dir);
            return;
        }
        mCacheDir = dir;
    }
}
