package testutil;

import android.app.Application;

import com.galvotor.stump.PkxAudience;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps statics, so singletons that hold the
 * first test's context are dropped and the SDK is started again, as a new process would.
 */
public final class Fresh {

    private static final String[][] SINGLETONS = {
            {"com.galvotor.stump.PkxAudience", "mInstance"},
            {"com.galvotor.stump.SharedPrefsUtils", "sInstance"},
            {"com.galvotor.stump.ToolCacheManager", "sInstance"},
            {"com.galvotor.stump.ToughLicenseManager", "sInstance"},
            {"com.galvotor.stats.ToolStatsCore", "sInstance"},
    };

    private Fresh() {
    }

    public static void sdk(Application app) throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        PkxAudience.initWithJsonInAssets(app);
    }
}
