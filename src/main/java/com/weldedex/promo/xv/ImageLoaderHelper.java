/*
 * Provides a lazily configured Universal Image Loader singleton and shared display options.
 * getInstance initialises the library's global ImageLoader at most once, using double-checked
 * locking on this class. The configuration sets a disk cache in the app's own cache directory and
 * a pool of five loading threads. getDefaultOptions builds one options object on first use and
 * returns that same object afterwards.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderHelper {

    private static DisplayImageOptions defaultOption;

    private static void initImageLoader(Context context) {

        // Resolves to a folder under the app's own cache storage, so images do not mix with other
        // caches.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "fi/imagecache/");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(10 * 1024 * 1024)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .threadPoolSize(5)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader getInstance(Context context) {
        // The unsynchronised check skips locking once the loader is ready. The second check inside
        // the lock stops two threads from both initialising it.
        if (!ImageLoader.getInstance().isInited()) {
            synchronized (ImageLoaderHelper.class) {
                if (!ImageLoader.getInstance().isInited()) {
                    initImageLoader(context);
                }
            }
        }

        return ImageLoader.getInstance();
    }

    /**
     * Images are cached on disk only, never in memory, and decoded as ARGB_8888, keeping colour
     * and transparency.
     */
    public static DisplayImageOptions getDefaultOptions() {
        // Built on the first call and reused by every later caller.
        if (defaultOption == null) {
            defaultOption = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
        }
        return defaultOption;
    }
}
