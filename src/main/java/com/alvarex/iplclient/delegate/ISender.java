package com.alvarex.iplclient.delegate;

import android.content.Context;

import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;

import org.json.JSONObject;

/**
 * Builds the IPL reports and hands them, encrypted, to the IMobulaReporter given at IPLLib.init.
 */
public interface ISender {

    /**
     * How deep the user got in a session: LEVEL_1 the launcher activity was created, LEVEL_2 another
     * activity; LEVEL_6 is reported alone, without the start and period-status reports.
     */
    enum ActiveLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6
    }

    void reportEvent(String key, String contentKey);

    void reportJson(JSONObject jsonObject);

    void reportStart();

    void reportAlive();

    void reportActive(ActiveLevel level);

    void reportInstallInfo(InstallInfo installInfo);

    void reportInstallReferrer(InstallReferrer installReferrer);

    void reportSign(String sign);

    void reportInstaller(Context context);

    void reportStage(String stage);

    void reportStatus();
}
