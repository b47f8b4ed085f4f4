/*
 * Main menu of the demo. onCreate wires the buttons to onClick, asks for any missing location,
 * phone-state and storage permissions in one request, registers a logging splash listener and
 * starts a splash ad load. onClick either clears the PullRequestController cache or opens one of
 * the demo screens. It passes a cache size read from one shared text field to the native and list
 * screens in different forms. initAppsflyer runs once phone-state permission is known: straight
 * away in onCreate when it is already granted, otherwise after the permission result arrives.
 */
package com.galvotor.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.AdsManager;
import com.galvotor.ISplashAdListener;
import com.galvotor.PullRequestController;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.PkxAudience;

import java.util.ArrayList;

public class PoolSampleMainActivity extends Activity implements View.OnClickListener {

    EditText mSid;
    EditText mSize;


    /**
     * Request code for the single combined permission request; onRequestPermissionsResult handles
     * only this code.
     */
    private static final int CODE_FOR_IMEI_PERMISSION = 1;
    /**
     * Raw text of cacheSizeET, sent unparsed to PkxNativeActivity.
     */
    private String cacheSize;
    private EditText cacheSizeET;

    /**
     * Permission states read once in onCreate; they are not refreshed after the user answers the
     * request.
     */
    private boolean mGrantLocation;
    private boolean mGrantImei;
    private boolean mGrantStorage;
    private static final String TAG = "PoolSampleMainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Each id registered here has a case in onClick; the last one's case is empty, so that
        // button responds with no effect.
        findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_640_banner_adchoice_icon).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.download_success_size).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_sv_starlevel).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.edit_query).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.download_text).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.download_success_status).setOnClickListener(this);
        findViewById(androidx.activity.R.id.accessibility_custom_action_9).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.action_bar).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_rl_mediaview_root).setOnClickListener(this);
        findViewById(androidx.activity.R.id.accessibility_custom_action_5).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.appdownloader_download_success_status).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_splash_native).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.message).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.dialog_title).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_full_tv_display_content).setOnClickListener(this);


        // Shared cache size field read by two buttons: the native screen gets its text as a
        // String, and the list screen gets an int parsed here.
        cacheSizeET = findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_banner_view_id);

        mSid = findViewById(androidx.activity.R.id.accessibility_custom_action_30);
        mSize = findViewById(com.dravotor.lib_ads.R.id.anythink_gdpr_btn_area);


        mGrantLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        mGrantImei = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        mGrantStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        ArrayList<String> permissionsList = new ArrayList<>();
        // Only coarse location is checked, but coarse and fine are both requested together when it
        // is missing.
        if (!mGrantLocation) {
            permissionsList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // When phone-state is already granted, initAppsflyer runs now and the permission is not
        // requested. Otherwise it is requested, and initAppsflyer runs from
        // onRequestPermissionsResult after the user answers.
        if (!mGrantImei) {
            permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);

        } else {
            PkxAudience.initAppsflyer(getApplication());
        }
        if (!mGrantStorage) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The request is skipped entirely when every checked permission is granted, so no
        // permission result arrives in that case.
        if (permissionsList.size() != 0) {
            String[] permissionsArr = new String[permissionsList.size()];
            permissionsList.toArray(permissionsArr);
            ActivityCompat.requestPermissions(this, permissionsArr, CODE_FOR_IMEI_PERMISSION);
        }

        // The listener is set on the AdsManager singleton before loadSplashAd is called, so it is
        // in place for this load; each callback only logs.
        AdsManager.getInstance().setSplashListener(new ISplashAdListener() {
            /**
             * splash ad loaded
             * 广告加载成功
             */
            @Override
            public void onSplashLoaded() {
                LogHelper.d(TAG, "onSplashLoaded");
            }

            /**
             * splash ad show
             * 广告显示成功
             */
            @Override
            public void onSplashShow() {
                LogHelper.d(TAG, "onSplashShow");
            }

            /**
             * splash ad closed
             * 广告关闭
             */
            @Override
            public void onSplashClosed() {
                LogHelper.d(TAG, "onSplashClosed");
            }

            /**
             * splash ad show failed
             * 广告展示失败
             */
            @Override
            public void onSplashShowFail() {
                LogHelper.d(TAG, "onSplashShowFail");
            }
        });

        // A splash load starts each time this activity is created, including re-creation after a
        // configuration change.
        AdsManager.getInstance().loadSplashAd(3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dravotor.lib_ads.R.id.anythink_plugin_640_banner_adchoice_icon:
                // Clears the cache held by the PullRequestController singleton, then confirms with
                // a toast.
                PullRequestController.getInstance(getApplicationContext()).clearCache();
                Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_LONG).show();
                break;
            case com.shuhyaki.cangmm.R.id.download_success_size:
                // The text is sent unparsed; PkxNativeActivity turns anything that is not an
                // integer, including empty text, into 2.
                cacheSize = cacheSizeET.getText().toString();
                Intent intent_native = new Intent(this, PkxNativeActivity.class);
                intent_native.putExtra("cacheSize", cacheSize);
                startActivity(intent_native);
                break;
            case com.dravotor.lib_ads.R.id.mintegral_sv_starlevel:
                Intent intent_v = new Intent(this, VideoAdActivity.class);
                startActivity(intent_v);
                break;
            case com.dravotor.lib_ads.R.id.edit_query:
                // Here the size is parsed locally and capped at 10, and empty or non-numeric text
                // also gives 10. For example, "25" gives 10 and "4" gives 4. Parsing as long keeps
                // large input from overflowing before the cap, so "99999999999" gives 10. Negative
                // input such as "-5" stays -5.
                CharSequence text = cacheSizeET.getText();
                int cacheSize;
                if (TextUtils.isEmpty(text)) {
                    cacheSize = 10;
                } else {
                    try {
                        long temp = Long.valueOf(String.valueOf(text));
                        cacheSize = temp > 10 ? 10 : (int) temp;
                    } catch (NumberFormatException e) {
                        cacheSize = 10;
                    }
                }


                Intent intent = new Intent(this, ListAct.class);
                // Sent as an int under the same key that the native screen receives as a String.
                intent.putExtra("cacheSize", cacheSize);
                startActivity(intent);
                break;
            case com.shuhyaki.cangmm.R.id.download_text:
                Intent intent_interstital = new Intent(this, InterstitailActivity.class);
                startActivity(intent_interstital);
                break;
            case com.shuhyaki.cangmm.R.id.download_success_status:
                Intent intent_exit = new Intent(this, ExitSceneActivity.class);
                startActivity(intent_exit);
                break;
            case androidx.activity.R.id.accessibility_custom_action_9:
                Intent intent_AppRater = new Intent(this, GradeActivity.class);
                startActivity(intent_AppRater);
                break;
            case com.dravotor.lib_ads.R.id.action_bar:
                Intent intent_banner = new Intent(this, BannerAdActivity.class);
                startActivity(intent_banner);
                break;
            case com.dravotor.lib_ads.R.id.mintegral_rl_mediaview_root:
                Intent banner = new Intent(this,UnityBannerWrapperActivity.class);
                startActivity(banner);
                break;
            case androidx.activity.R.id.accessibility_custom_action_5:
                Intent intent_af = new Intent(this, AppsFlyerTestActivity.class);
                startActivity(intent_af);
                break;
            case com.dravotor.lib_ads.R.id.appdownloader_download_success_status:
                Intent intent_ga = new Intent(this, GATestActivity.class);
                startActivity(intent_ga);
                break;
            case com.dravotor.lib_ads.R.id.anythink_plugin_splash_native:
                Intent intent_dl = new Intent(this, DLInterstitialActivity.class);
                startActivity(intent_dl);
                break;
            case com.dravotor.lib_ads.R.id.message:
                Intent intent_sh = new Intent(this, ShareActivity.class);
                startActivity(intent_sh);
                break;
            case com.shuhyaki.cangmm.R.id.dialog_title:
                Intent intent_md = new Intent(this, MediationActivity.class);
                startActivity(intent_md);
                break;
            // Registered in onCreate but has no action.
            case com.dravotor.lib_ads.R.id.mintegral_full_tv_display_content:
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Handles the combined request from onCreate. An empty permissions array, which Android gives
     * when the request is interrupted, ends the handler without initialising.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogHelper.d(TAG, "onRequestPermissionsResult requestCode : " + requestCode);
        switch (requestCode) {
            case CODE_FOR_IMEI_PERMISSION: {

                if (permissions.length == 0) {
                    return;
                }
                for (int i = 0; i < permissions.length; i++) {
                    // initAppsflyer is called whether phone-state was granted or denied; the
                    // result only changes the log text.
                    if (permissions[i].equals(android.Manifest.permission.READ_PHONE_STATE)) {
                        LogHelper.d(TAG, "imei permission " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "grant" : "denied"));
                        PkxAudience.initAppsflyer(getApplication());
                    }
                }
            }
        }
    }


}
