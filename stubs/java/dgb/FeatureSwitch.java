// Stand-in for the dgb runtime library (not served by any registry): the global feature switch.
package dgb;

import android.util.Log;

public class FeatureSwitch {
    public static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
        Log.d("FeatureSwitch", "setEnabled " + on);
    }
}
