package com.weldedex.unware;

import android.content.Context;
import android.util.Log;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.weldedex.unware.xv.Utils;

/**
 * The interface class of accessing the SDK
 */
public class WeldeDexAudience {

    private static WeldeDexAudience mInstance;
    private Context mContext;
    public static boolean IS_TEST = false;

    public static WeldeDexAudience getInstance() {
        if (mInstance == null) {
            synchronized (WeldeDexAudience.class) {
                if (mInstance == null) {
                    mInstance = new WeldeDexAudience();
                }
            }
        }
        return mInstance;
    }


    private WeldeDexAudience() {

    }

    /**
     * isDetail is not stored. Only isTest changes IS_TEST.
     */
    public static void setDebug(boolean isDetail, boolean isTest) {
        IS_TEST = isTest;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Only the first non-null context is kept. Later init calls do nothing, so lifecycle
        // callbacks are registered at most once through this path.
        if (mContext == null) {
            mContext = context;
            long firstActiveTime = LimitConfigMgr.getFirstActiveTime(context);
            // A value of 0 or less means never recorded, so the first activation time is written
            // once and kept on later launches.
            if (firstActiveTime <= 0) {
                LimitConfigMgr.setFirstActiveTime(context);
            }
            Utils.registerActivityLifecycleCallbacks(context);
        }

    }


    /**
     * Pass in full-screen advertising traffic groups
     */
    public void setFullScreenADDataPipeConfigJson(String dataPipeConfig) {
        // mContext is null until init has run with a non-null context. Call init before any of the
        // config setters that use it.
        DataPipeMgr.parseFullScreenDataPipe(mContext, dataPipeConfig);
    }

    /**
     * Set sid of full screen ad style
     *
     * @param sid -- sid of the full screen ad style
     */
    public void setFullScreenSid(int sid) {
        Constant.SID_FULLSCREEN = sid;
    }

    /**
     * Record the app install time
     */
    public void setAppInstallTime(Context context) {
        // Takes its own context, so unlike the config setters it does not depend on init having
        // run.
        DataPipeMgr.setAppInstallTime(context);
    }

    /**
     * Set whether the user is an organic user
     */
    public void setIsOrganicUser(Context context, boolean isOrganicUser) {
        LimitConfigMgr.setIsOrganicUser(context, isOrganicUser);
        LogHelper.d("Outer", "IsOrganic: " + isOrganicUser);
    }

    /**
     * Set up a hybrid strategy of traffic packs
     */
    public void setHybridDataPipeConfigJson(String dataPipeConfig) {
        DataPipeMgr.parseHybridDataPipe(mContext, dataPipeConfig);
    }

    /**
     * Set the configuration data of the mediation
     */
    public void setMediationConfigJson(String mediationConfig) {
        DataPipeMgr.parseMediationConfig(mContext, mediationConfig);
    }

    /**
     * Set protection program data stream group
     */
    public void setProtectConfigJson(String protectConfig) {
        DataPipeMgr.parseProtectDataPipe(mContext, protectConfig);
    }

    /**
     * Mark the user as a non-organic user
     */
    public static void onNotOrganic(Context context) {
        // With no context nothing is written, so the stored flag keeps its previous value; if
        // never set, that is organic.
        if (context == null) {
            Log.e("FI-referrer", "referrer not received!!!");
            return;
        }
        // The flag is written to two stores: the LimitConfigMgr file and SharedPrefsUtils. Update
        // both, or readers of one will disagree with the other.
        WeldeDexAudience.getInstance().setIsOrganicUser(context, false);
        SharedPrefsUtils.getInstance(context).setIsOrganicUser(false);
    }
}
