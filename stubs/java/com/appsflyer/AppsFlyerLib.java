// Stand-in for the AppsFlyer attribution SDK (not served by any registry): keeps the init values it gets so a run can read them.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Keeps init values in public fields; startTracking only flags and logs, whereas the real
 * AppsFlyer SDK reports launches to its servers.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public String customerUserId;
    public boolean collectImei;
    public AppsFlyerConversionListener listener;
    public boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        Log.d(TAG, "init key=" + key);
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
        Log.d(TAG, "startTracking " + application.getPackageName() + " key=" + devKey + " user=" + customerUserId);
    }
}
