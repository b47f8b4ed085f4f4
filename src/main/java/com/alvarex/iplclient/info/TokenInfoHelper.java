/*
 * Collects device identifiers and the install time once into static fields and hands them to
 * callers as a JSON object. initBaseInfo fills the Android ID, advertising ID, first install time
 * and two tokens under the class lock, then sets the volatile flag last. fetchIDJson answers at
 * once when that flag is set and otherwise runs initBaseInfo on a worker thread before calling
 * back. Both token getters cache into their fields, so every later call reuses the first non-empty
 * value computed.
 */
package com.alvarex.iplclient.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.ThreadUtils;

import dgb.io.a_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfoHelper {
    private static final String TAG = "TokenInfoHelper";

    private static String mGoogleAdID;
    private static String mAndroidID;

    private static String mTokenV2MD5 = "";
    private static String mTokenV1 = "";

    private static long mInstallTime;
    /**
     * Written last in initBaseInfo, so a thread that reads true here also sees every field
     * assigned before it.
     */
    private static volatile boolean mIsInitialized = false;

    /**
     * The lock plus the flag check make repeated or concurrent calls do the work only once;
     * fetchIDJson calls this on a worker thread.
     */
    public static synchronized void initBaseInfo(Context context) {
        if (mIsInitialized) {
            return;
        }

        mAndroidID = PackageInfoHelper.getAndroidId(context);
        mGoogleAdID = GoogleAdIdHelper.getAdId(context);
        mInstallTime = PackageInfoHelper.firstInstallTime(context);
        mTokenV1 = getOldToken(context);
        mTokenV2MD5 = getNewToken(context);
        mIsInitialized = true;
    }

    /**
     * Computes lazily: a null or empty cached value triggers hashing the current Android ID, and
     * that result is cached for later calls.
     */
    public static String getNewToken(Context context) {
        if (TextUtils.isEmpty(mTokenV2MD5)) {
            mTokenV2MD5 = hashData(PackageInfoHelper.getAndroidId(context));
        }
        return mTokenV2MD5;
    }

    public static String getOldToken(Context context) {
        if (TextUtils.isEmpty(mTokenV1)) {
            mTokenV1 = a_2.getTK(context);
        }
        return mTokenV1;
    }

    public static void fetchIDJson(final Context context, final IPLLib.ValueCallback<JSONObject> callback) {
        if (mIsInitialized) {
            // On this path the callback runs on the caller's thread; on the other path it runs on
            // the worker thread.
            callback.onValueFetched(getIDJson());
        } else {
            ThreadUtils.postWorker(new Runnable() {
                @Override
                public void run() {
                    initBaseInfo(context);
                    callback.onValueFetched(getIDJson());
                }
            });
        }
    }

    /**
     * Returns null only if a put throws, and the callback then receives null. On Android, putting
     * a null value removes the key, so a missing advertising ID or Android ID is left out.
     */
    private static JSONObject getIDJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("gid", mGoogleAdID);
            jo.put("ntk", mTokenV2MD5);
            jo.put("aid", mAndroidID);
            jo.put("osv", Build.VERSION.SDK_INT);
            jo.put("it", mInstallTime);
            return jo;
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "get IDs error", e);
            }
        }
        return null;
    }

    private static String hashData(String data) {
        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(data.getBytes("UTF-8"));
            // Base64.DEFAULT wraps lines, so the 16-byte digest becomes 24 characters followed by
            // a newline.
            return Base64.encodeToString(hash.digest(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            LogHelper.e(TAG, "Encoding#1 not found.", e);
        } catch (UnsupportedEncodingException ex) {
            LogHelper.e(TAG, "Encoding#2 not found.", ex);
        }
        // Reached after either exception; the input is returned unhashed.
        return data;
    }
}
