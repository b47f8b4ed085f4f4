// Stand-in for the dgb runtime library (not served by any registry): the device token, an MD5 hex of the ANDROID_ID.
package dgb.io;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class a_2 {
    private static String sToken;

    public static synchronized String getTK(Context context) {
        if (sToken == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(id).getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) sb.append(String.format("%02x", b));
                sToken = sb.toString();
            } catch (Exception e) {
                return String.valueOf(id);
            }
        }
        return sToken;
    }
}
