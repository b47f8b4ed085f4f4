// Stand-in for the TopOn-style ad SDK (not served by any registry): SDK init with the app id and key, which it keeps.
package ads.sdk.core.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class SdkInitializer {
    /** The app id and key of the last init with an app id; until one, the SDK's ads fail to load. */
    public static String appId;
    public static String appKey;

    private SdkInitializer() {
    }

    /** Fails for an empty app id: nothing is kept. */
    public static void init(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId)) {
            Log.e("SdkInitializer", "init failed: app id is empty");
            return;
        }
        SdkInitializer.appId = appId;
        SdkInitializer.appKey = appKey;
        Log.d("SdkInitializer", "init appId=" + appId);
    }
}
