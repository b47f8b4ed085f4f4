// Stand-in for the dgb runtime library (not served by any registry): the device token, taken from a_2.
package dgb.io;

import android.content.Context;

public class TokenUtils {
    public static String getTK(Context context) {
        return a_2.getTK(context);
    }
}
