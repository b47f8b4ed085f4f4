/*
 * Adds a runtime permission step to the Unity player screen. On start it checks coarse location,
 * phone state and external storage. If phone state is already granted it initializes Appsflyer at
 * once; otherwise it asks for all missing permissions in one request. onRequestPermissionsResult
 * then initializes Appsflyer when the phone-state answer comes back.
 */
package com.galvotor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.PkxAudience;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class UnityActivity extends UnityPlayerActivity {

    private static final String TAG = "UnityActivity";

    private boolean mGrantLocation;

    private boolean mGrantImei;

    private boolean mGrantStorage;

    private static final int CODE_FOR_IMEI_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 判断当前是否已经被允许
        int state = ContextCompat.checkSelfPermission(UnityActivity.this, Manifest.permission.READ_PHONE_STATE);
        Log.d(TAG, "state : " + state);
        mGrantLocation = ContextCompat.checkSelfPermission(UnityActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        mGrantImei = ContextCompat.checkSelfPermission(UnityActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        mGrantStorage = ContextCompat.checkSelfPermission(UnityActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        ArrayList<String> permissionsList = new ArrayList<>();
        // Missing coarse location leads to a request for both coarse and fine location.
        if (!mGrantLocation) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!mGrantImei) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            PkxAudience.initAppsflyer(getApplication());
        }
        if (!mGrantStorage) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // When nothing is missing no dialog is shown; Appsflyer has already been initialized in
        // that case because phone state was granted.
        if (permissionsList.size() == 0) {
            return;
        }

        // requestPermissions takes an array, and toArray fills this pre-sized one.
        String[] permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);
        ActivityCompat.requestPermissions(UnityActivity.this, permissions, CODE_FOR_IMEI_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_FOR_IMEI_PERMISSION:
                // An empty array means the request was interrupted, so nothing is initialized.
                if (permissions.length == 0) {
                    return;
                }
                // Results line up index for index with permissions. Only the phone-state entry
                // triggers initialization, and it does so on a grant or a denial, so Appsflyer
                // starts once the user answers.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        LogHelper.d(TAG, "imei permission " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "grant" : "denied"));
                        PkxAudience.initAppsflyer(getApplication());
                    }
                }
                break;
        }
    }
}
