package com.alvarex.iplclient.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.HexUtils;
import com.alvarex.iplclient.utils.LogHelper;

import java.security.MessageDigest;
import java.util.List;

public class PackageInfoHelper {
    private static final String TAG = "PackageInfoHelper";

    private static final String GOOGLE_PLAY_PKG = "com.android.vending";

    /**
     * Package info (with signatures) of the Google Play store, or null when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static PackageInfo getGooglePlayInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PKG, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.w(TAG, "no google play");
            }
            return null;
        }
    }

    /**
     * Hex MD5 of the first signing certificate, or "" when the package info holds none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMD5(PackageInfo info) {
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            return HexUtils.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "md5 error", e);
            }
            return "";
        }
    }

    /**
     * Number of installed packages that are not system packages. Queries PackageManager: call off the UI thread.
     */
    public static int getThirdPartyPkgCntSync(Context context) {
        int count = 0;
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo app : apps) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    count++;
                }
            }
        } catch (RuntimeException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "pkg count error", e);
            }
        }
        return count;
    }

    /**
     * The device's ANDROID_ID, or "" when the system has none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * First install time of this app in millis, or 0 when its package info can't be read.
     */
    public static long firstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
