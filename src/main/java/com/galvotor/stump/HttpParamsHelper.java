/*
 * Builds the parameter list that strategy and ad requests share, from the license string and the
 * Context. commonParams reads the app's version through the PackageManager and device fields from
 * Build and Locale, then asks networkType for the connection type. A failed lookup leaves an empty
 * or "none" value in place of throwing, so every key is always present.
 */
package com.galvotor.stump;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galvotor.network.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parameters every strategy and ad request carries.
 */
public class HttpParamsHelper {

    private static final String TAG = "HttpParamsHelper";

    /**
     * A new mutable list: license, app package and version, SDK version, locale, OS, device, network
     * type and the current time in ms. Callers add their own parameters to it.
     */
    @SuppressWarnings("deprecation")
    public static List<NameValuePair> commonParams(Context context, String license) {
        List<NameValuePair> params = new ArrayList<>();
        // A null license is sent as an empty value, so the "ls" key is never left out.
        params.add(new NameValuePair("ls", license == null ? "" : license));
        String pkg = context.getPackageName();
        params.add(new NameValuePair("pkg", pkg));
        // These empty defaults are what gets sent when the package lookup below throws.
        String versionCode = "";
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            versionCode = String.valueOf(info.versionCode);
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LogHelper.e(TAG, "package info error: " + e.getMessage());
        }
        params.add(new NameValuePair("vc", versionCode));
        params.add(new NameValuePair("vn", versionName));
        params.add(new NameValuePair("sdkv", VERSIONS.CODE));
        Locale locale = Locale.getDefault();
        params.add(new NameValuePair("lang", locale.getLanguage()));
        // "lang" carries only the language, e.g. "en", while "locale" carries the full form, e.g.
        // "en_US".
        params.add(new NameValuePair("locale", locale.toString()));
        params.add(new NameValuePair("os", "android"));
        params.add(new NameValuePair("osv", Build.VERSION.RELEASE));
        params.add(new NameValuePair("api", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new NameValuePair("brand", Build.BRAND));
        params.add(new NameValuePair("model", Build.MODEL));
        params.add(new NameValuePair("nt", networkType(context)));
        // The timestamp is taken when the list is built, not when the request is sent.
        params.add(new NameValuePair("ts", String.valueOf(System.currentTimeMillis())));
        return params;
    }

    /**
     * The connected type in lower case ("wifi", "mobile", ...), "unknown" without a name, or "none".
     */
    @SuppressWarnings("deprecation")
    private static String networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, both read as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            String name = info.getTypeName();
            // Locale.US keeps lower-casing stable, since a Turkish default locale would turn
            // "WIFI" into "wıfı".
            return name == null ? "unknown" : name.toLowerCase(Locale.US);
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is
            // missing, reads as "none".
            return "none";
        }
    }
}
