package com.galvotor.stump;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers of the SDK. Holds the application Context that PkxAudience.init and
 * PkxCacheProvider set.
 */
public class Utils {

    private static final String TAG = "Utils";

    private static volatile Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Null until setContext has run.
     */
    public static Context getContext() {
        return sContext;
    }

    private static Context orGlobal(Context context) {
        return context != null ? context : sContext;
    }

    /**
     * True when the active network is connected; false without a context or permission.
     */
    public static boolean checkNetWork(Context context) {
        Context ctx = orGlobal(context);
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogHelper.e(TAG, "checkNetWork error: " + e.getMessage());
            return false;
        }
    }

    public static int dip2px(Context context, float dp) {
        Context ctx = orGlobal(context);
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Runs inline on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A placement id is positive; anything else is a programming error.
     */
    public static void checkSid(int sid) {
        if (sid <= 0) {
            throw new IllegalArgumentException("invalid sid: " + sid);
        }
    }

    /**
     * Joins with "#", the separator of stored priorities: {"a","b"} gives "a#b". Null gives "".
     */
    public static String arrayToString(String[] array) {
        if (array == null) {
            return "";
        }
        return TextUtils.join("#", array);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        Context ctx = orGlobal(context);
        if (ctx == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The browser packages in the order the strategy's "priorityBrowsers" gave them; empty when
     * none is stored.
     */
    public static List<String> getPriorityBrowsers(Context context) {
        List<String> browsers = new ArrayList<>();
        Context ctx = orGlobal(context);
        if (ctx == null) {
            return browsers;
        }
        String stored = SharedPrefsUtils.getInstance(ctx).getPriorityBrowsers();
        if (TextUtils.isEmpty(stored)) {
            return browsers;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                String pkg = array.optString(i);
                if (!TextUtils.isEmpty(pkg)) {
                    browsers.add(pkg);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "bad priority browsers: " + stored);
        }
        return browsers;
    }

    public static boolean checkClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Gzip of the UTF-8 bytes, matching the Content-Encoding: gzip that the POST declares.
     */
    public static byte[] zip(String content) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            gzip.close();
        }
        return bos.toByteArray();
    }

    public static String formatStackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The strategy's "datas" as Base64 of the UTF-8 JSON text. Plain JSON is not valid Base64, so
     * this throws on it and StrategyPuller falls back to reading the object. The alphabet is
     * checked first because Base64.decode skips characters outside it.
     */
    public static String decodeStrategy(String data) {
        String compact = data.replaceAll("\\s", "");
        if (!compact.matches("[A-Za-z0-9+/]*={0,2}")) {
            throw new IllegalArgumentException("strategy data is not Base64");
        }
        byte[] bytes = Base64.decode(compact, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
