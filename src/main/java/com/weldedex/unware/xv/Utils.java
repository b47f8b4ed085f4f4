package com.weldedex.unware.xv;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;
import com.weldedex.unware.Constant;
import com.weldedex.unware.LimitConfigMgr;

/**
 * App lifecycle tracking and overlay-permission checks for the unware module.
 */
public class Utils {

    private static final String TAG = "UnwareUtils";

    private static boolean sRegistered;
    private static int sStartedCount;

    private Utils() {
    }

    /**
     * Registers once per process. When the last started activity stops, the app has gone to the
     * background and the exit time is recorded (LimitConfigMgr.setLastExitTime).
     */
    public static synchronized void registerActivityLifecycleCallbacks(Context context) {
        Context appContext = context.getApplicationContext();
        if (sRegistered || !(appContext instanceof Application)) {
            return;
        }
        sRegistered = true;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (sStartedCount > 0 && --sStartedCount == 0) {
                    LimitConfigMgr.setLastExitTime(appContext);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True on a Huawei EMUI device whose floating-window app-op is not granted to this app.
     */
    public static boolean isHwCannotDrawOverlays(Context context) {
        if (TextUtils.isEmpty(getSystemProperty(Constant.KEY_EMUI_VERSION_CODE))) {
            return false;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            return mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_DEFAULT;
        } catch (Exception e) {
            LogHelper.w(TAG, "check hw overlay op fail", e);
            return false;
        }
    }

    /**
     * True on Android 6.0+ when the user has not allowed this app to draw over other apps.
     */
    public static boolean isVersionUpper60CannotDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
