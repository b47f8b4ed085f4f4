// Stand-in for the TopOn-style ad SDK (not served by any registry): SDK init with the app id and key.
package ads.sdk.core.common;

import android.content.Context;
import android.util.Log;

public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init(Context context, String appId, String appKey) {
        Log.d("SdkInitializer", "init appId=" + appId);
    }
}
