package com.selrizo;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts config ids with AES (ECB, PKCS5 padding) and returns lower-case hex. The same input
 * always gives the same output, so EUtil can swap every occurrence of an id for its encrypted
 * form.
 */
public class Enande {
    private static final byte[] KEY = "selrizo.enande.k".getBytes(StandardCharsets.UTF_8);

    /**
     * null or "" gives "", so replacing an absent id changes nothing. If the cipher fails, the
     * input comes back unchanged.
     */
    public static String encrypt(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return plain;
        }
    }
}
