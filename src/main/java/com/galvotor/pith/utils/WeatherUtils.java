/*
 * Passes straight through to the SharedPrefsUtils instance for the context, reading a stored
 * location and the isSus flag unchanged.
 */
package com.galvotor.pith.utils;

import android.content.Context;

import com.galvotor.stump.SharedPrefsUtils;

public class WeatherUtils {
    public static String getLocation(Context context) {
        return SharedPrefsUtils.getInstance(context).getLocation();
    }

    public static boolean isSus(Context context) {
        return SharedPrefsUtils.getInstance(context).isSus();
    }

}
