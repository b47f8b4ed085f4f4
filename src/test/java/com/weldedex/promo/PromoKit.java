package com.weldedex.promo;

import android.content.Context;
import android.database.Cursor;

import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stats.ToolStatsCore;
import com.galvotor.stump.SharedPrefsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldedex.promo.sf.InitPromo;
import com.weldedex.promo.sf.interstitial.InterstitialControler;
import com.weldedex.promo.sf.video.VideoControler;
import com.weldedex.promo.xv.DownloadHelper;

import java.lang.reflect.Field;

import standin.StandInServer;
import testutil.Wait;

/** Set-up shared by the promo tests: the stand-in server, singletons pointed at this test's app, stats rows. */
public final class PromoKit {

    private PromoKit() {
    }

    /** The stand-in's address; started again if another test cleared its setting. */
    public static String server() throws Exception {
        if (System.getProperty(StandInServer.SETTING) == null) {
            StandInServer.stop();
        }
        return StandInServer.start();
    }

    /** Singletons keep the first test's Context and prefs for the whole run: start them over on this app. */
    public static void fresh(Context app) throws Exception {
        Wait.until(() -> (Boolean) get(InitPromo.class, null, "mInitialized"));
        set(InterstitialControler.class, "mInstance", null);
        set(VideoControler.class, "sInstance", null);
        set(SharedPrefsUtils.class, "sInstance", null);
        set(ToolStatsCore.class, "sInstance", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        DownloadHelper.getInstance().init(app, ".ducache/.dlVideo");
    }

    public static Object get(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Stats rows whose content holds every given fragment. */
    public static int records(Context app, String... parts) {
        StringBuilder where = new StringBuilder("1=1");
        String[] args = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            where.append(" AND content LIKE ?");
            args[i] = "%" + parts[i] + "%";
        }
        try (Cursor c = app.getContentResolver().query(PkxCacheProvider.getUriByType(app, PkxCacheProvider.RECORD),
                null, where.toString(), args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
