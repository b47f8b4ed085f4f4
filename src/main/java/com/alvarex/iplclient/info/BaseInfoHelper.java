/*
 * Stateless static getters that read device, build and display values straight from Build, the
 * app's resources, NetworkUtils and the eMMC CID file in sysfs, so they can be called in any order
 * and each call reads afresh.
 */
package com.alvarex.iplclient.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Basic device and display facts for the reports.
 */
public class BaseInfoHelper {
    private static final String TAG = "BaseInfoHelper";

    /**
     * Sysfs file read by getMmcID; only its first line is used.
     */
    private static final String MMC_CID_PATH = "/sys/block/mmcblk0/device/cid";

    /**
     * The locale of the app's configuration, e.g. "en_US".
     */
    @SuppressWarnings("deprecation")
    public static String getLocale(Context context) {
        // Configuration.locale is deprecated but still filled; a null value falls back to the
        // process default locale rather than failing.
        Locale locale = context.getResources().getConfiguration().locale;
        return (locale == null ? Locale.getDefault() : locale).toString();
    }

    public static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    /**
     * The hardware serial number; without READ_PHONE_STATE (or before O) the legacy field, "unknown" on newer systems.
     */
    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        // SDK_INT 26 is Android O, the first level with Build.getSerial; the permission check
        // comes first because getSerial throws SecurityException without it.
        if (Build.VERSION.SDK_INT >= 26 && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // A denied serial is logged only in debug and then falls through to Build.SERIAL
                // below, so the method always returns a value.
                if (Flag.DEBUG_LOG) {
                    LogHelper.e(TAG, "serial denied", e);
                }
            }
        }
        return Build.SERIAL;
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static int getHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getDpi(Context context) {
        return getMetrics(context).densityDpi;
    }

    /**
     * NetworkUtils code: 1 wifi, 2/3/5 for 2g/3g/4g, -1 none, 0 unknown.
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * CID of the built-in eMMC, or "" when it can't be read.
     */
    public static String getMmcID() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MMC_CID_PATH));
            String line = reader.readLine();
            // An empty file makes readLine return null, which gives "" like the failure path; trim
            // drops the trailing newline or spaces.
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        } finally {
            // Closing sits in finally so the file handle is released on both the success and
            // failure paths; a close error is ignored because the result is already decided.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Width, height and dpi all come from these resource metrics, so they follow the resources'
     * current configuration.
     */
    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
