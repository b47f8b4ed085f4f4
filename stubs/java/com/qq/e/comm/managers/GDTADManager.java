// Stand-in for the GDT (Tencent) ad SDK (not served by any registry): SDK init with the app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** True when the app id is given. */
    public boolean initWith(Context context, String appId) {
        return !TextUtils.isEmpty(appId);
    }
}
