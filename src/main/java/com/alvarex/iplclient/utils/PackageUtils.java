package com.alvarex.iplclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Package name of the store or app that installed pkgName, or null when unknown.
     */
    public static String getPackageInstaller(Context context, String pkgName) {
        try {
            return context.getPackageManager().getInstallerPackageName(pkgName);
        } catch (IllegalArgumentException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e("PackageUtils", "not installed: " + pkgName, e);
            }
            return null;
        }
    }
}
