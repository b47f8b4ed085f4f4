package com.alvarex.iplclient.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class EncryptionUtil {

    private static final String TAG = "EncryptionUtil";

    /**
     * Hex SHA-1 of the data, or an empty string when SHA-1 is not available.
     */
    public static String encryptSHA1(byte[] data) {
        try {
            return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            LogHelper.e(TAG, "SHA-1 not available", e);
            return "";
        }
    }

    /**
     * A random 128-bit AES key in Base64, for when KeyGenerator is not available.
     */
    public static String getAESKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.DEFAULT);
    }
}
