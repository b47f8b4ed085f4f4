/*
 * Reports device state as small integers or a string: the ADB setting, executable su binaries in
 * two system paths, limited ad tracking, and the class of the phone service binder. Each public
 * method works alone with no shared state. checkGoogleAdIDState and checkParallelSpace turn any
 * exception into -1 or "error", and crabCheckExecutable treats an I/O failure as not executable.
 */
package com.alvarex.iplclient.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class SystemInfoHelper {
    private static final String TAG = "SystemInfoHelper";
    
    /**
     * ADB is enabled or not
     * 
     * @param context
     * @return 1 if ADB is enabled, otherwise 0
     */
    public static int adbEnabledInt(Context context) {
        // From API 17 the setting lives under Settings.Global; older levels use the deprecated
        // Secure name.
        @SuppressWarnings("deprecation")
        final String ADB_ENABLED = Build.VERSION.SDK_INT >= 17 ? Settings.Global.ADB_ENABLED
                : Settings.Secure.ADB_ENABLED;
        // Defaults to 0 when the setting is absent.
        return Settings.Secure.getInt(context.getContentResolver(), ADB_ENABLED, 0);
    }
    
    /**
     * Check whether the device is rooted or not
     */
    public static int crabCheckRoot() {
        // Returns 1 as soon as either fixed path exists and is executable; 0 only after both fail.
        String binSU = "/system/bin/su";
        if ((new File(binSU)).exists() && crabCheckExecutable(binSU)) {
            return 1;
        }
        
        String xbinSU = "/system/xbin/su";
        if ((new File(xbinSU)).exists() && crabCheckExecutable(xbinSU)) {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Runs "ls -l" on the path and reads the fourth character of the first output line, the owner
     * execute slot: "-rwsr-xr-x" has 's' there and returns true.
     */
    private static boolean crabCheckExecutable(String filePath) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str = in.readLine();
            if (Flag.DEBUG_LOG) {
                LogHelper.log(TAG, "isExecutable: %s", str);
            }

            // Guards against no output or a line too short to hold a permission string.
            if(str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if(flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        
        return false;
    }

    public static int checkGoogleAdIDState(Context context) {
        boolean limited = false;
        try {
            GoogleAdIdHelper.AdInfo info = GoogleAdIdHelper.getAdvertisingIdInfo(context);
            limited = info.isLimitAdTrackingEnabled();
        } catch (Exception e) {
            // Any failure, including a null info object, gives -1 so the caller can tell it apart
            // from 0 and 1.
            return -1;
        }
        
        return limited ? 1 : 0;
    }

    /**
     * Loads android.os.ServiceManager by reflection, calls getService("phone") and returns the
     * class name of the binder it gives back; any exception, including a null binder, yields
     * "error".
     */
    public static String checkParallelSpace() {
        try {
            Class<?> clz = Class.forName("android.os.ServiceManager");
            Method method = clz.getMethod("getService", String.class);
            Object iBinder = method.invoke(clz.newInstance(), "phone");
            return iBinder.getClass().getName();
        } catch (Exception e) {
            if(Flag.DEBUG_LOG) {
                LogHelper.e(TAG, e);
            }

            return "error";
        }
    }
}
