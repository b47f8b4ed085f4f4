/*
 * Full-screen activity that hosts a splash ad in the layout's fl container, taking the ad id from
 * the "adId" intent extra. Dismissal of the ad finishes it with result 1 and a no-ad error
 * finishes it with result 0. Both paths go through jumpToMainActivity, and the ad object is
 * destroyed in onDestroy.
 */
package com.dravotor.lib_ads.Topon;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dravotor.lib_ads.R;

import ads.sdk.core.common.AdError2;
import ads.sdk.core.common.AdInfo;
import ads.sdk.splash.api.SplashAd;
import ads.sdk.splash.api.SplashAdListener;

/***
 * 前置开屏广告
 */

public class SplashActivity extends Activity implements SplashAdListener {

    public FrameLayout fl;
    public SplashAd splashAd;
    public Activity activity;
    public String adId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_kuaichuan);
        activity = this;
        fl = findViewById(R.id.fl);

        adId = getIntent().getStringExtra("adId");
        // The container is sized to the display's full pixel width and height before the ad is
        // created on it.
        ViewGroup.LayoutParams layoutParams = fl.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        splashAd = new SplashAd(this, fl, adId, this);
    }

    /**
     * Guards finish() so it runs once even if both the dismissal and the error callbacks arrive;
     * setResult runs on every call, before the guard.
     */
    public boolean hasHandleJump = false;

    public void jumpToMainActivity(boolean result) {
        if (result) {
            setResult(1);
        } else
            setResult(0);
        if (!hasHandleJump) {
            hasHandleJump = true;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShow(AdInfo adInfo) {

    }

    @Override
    public void onAdClick(AdInfo adInfo) {
    }

    @Override
    public void onAdDismiss(AdInfo adInfo) {
        jumpToMainActivity(true);
    }

    public void onAdTick(long millisUntilFinished) {
    }

    @Override
    public void onNoAdError(AdError2 adError2) {
        jumpToMainActivity(false);
    }
}
