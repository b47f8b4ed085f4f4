/*
 * Shows a full-screen splash ad, then hands off to UnityActivity. onCreate builds a bare layout
 * and keeps its FrameLayout as the ad container, gets an ad loader, and starts loading with a
 * placement id from ToughLicenseManager. A load error, a load timeout, a skip and the end of the
 * ad countdown each lead to goToMainActivity. That method starts the Unity screen and finishes
 * this one.
 */
package com.galvotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;

    /**
     * Load timeout in milliseconds: 3 * 1000 = 3000, so onTimeout fires if no ad arrives within
     * three seconds.
     */
    private static final int AD_TIME_OUT = 3 * 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建一个布局。主要包含 FrameLayout 用于显示广告
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(this);
        FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(ll_lp);
        fl.setLayoutParams(fl_lp);
        ll.addView(fl);
        setContentView(ll);
        // Kept so the load callback can place the ad view here; goToMainActivity also clears it.
        mSplashContainer = fl;

        // Must run before loadSplashAd, which uses mTTAdNative.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        loadSplashAd();
    }

    /**
     * 加载开屏广告。
     */
    private void loadSplashAd() {
        String placeId = ToughLicenseManager.getInstance(getApplicationContext()).getBuSplashKey();
        AdSlot adSlot = createAdSlot(placeId);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int i, String s) {
                LogHelper.d("SplashActivity", "code : " + i + ", message : " + s);
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                LogHelper.d(TAG, "onTimeout");
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                LogHelper.d(TAG, "onSplashAdLoad");
                View view = ad.getSplashView();
                // The ad view is attached only while the activity is alive; a missing view or a
                // finishing activity skips the ad and moves on.
                if (view != null && mSplashContainer != null && !SplashActivity.this.isFinishing()) {
                    // Clears any earlier content so the container holds only one splash view.
                    mSplashContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }

                // Skip and countdown end both leave the splash; a click does nothing and a show
                // only logs.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        LogHelper.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        LogHelper.d(TAG, "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * Starting the next activity and then calling finish removes the splash from the back stack,
     * so Back does not return to it.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, UnityActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();

        finish();
    }

    private AdSlot createAdSlot(String codeId) {
        AdSlot.Builder builder = new AdSlot.Builder();
        builder
                .setCodeId(codeId) // 代码广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920);
        return builder.build();
    }
}
