/*
 * Exercises the mediation layer for one interstitial unit and one rewarded-video unit, both
 * identified by sids read once from ToughLicenseManager. For each unit, the listener is set before
 * init, and the interstitial is also loaded right away. Three buttons then load the interstitial,
 * show it, or show the rewarded video. No rewarded-video load call appears in this activity. Most
 * callbacks only log at error level, and onPlayable also shows a toast.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dianxinos.optimizer.duplay.R;
import com.synovan.PkxMediation;
import com.galvotor.CarpError;
import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

public class MediationActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MediationActivity";
    private int mIsSid;
    private int mRvSid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediation);

        // Both sids are read once here and kept in fields, so every later call in this activity
        // uses these values.
        mIsSid = ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid();
        mRvSid = ToughLicenseManager.getInstance(Utils.getContext()).getVideoSid();

        // The listener is registered under mIsSid before init and the first load, so events from
        // that first load reach it.
        PkxMediation.setInterstitialListener(mIsSid, new InterstitialListener() {
            @Override
            public void onShowFail(int errcode) {
                LogHelper.e(TAG, "onShowFail : " + errcode);

            }

            @Override
            public void onDismissed() {
                LogHelper.e(TAG, "onDismissed");

            }

            @Override
            public void onPresent() {
                LogHelper.e(TAG, "onPresent");

            }

            @Override
            public void onClicked() {
                LogHelper.e(TAG, "onClicked");

            }
        });
        PkxMediation.init(mIsSid, PkxMediation.AD_UNIT.INTERSTITIAL);
        PkxMediation.loadInterstitial(mIsSid);

        PkxMediation.setRewardedVideoListener(mRvSid, new VideoListener() {
            @Override
            public void onPlayable() {
                LogHelper.e(TAG, "onPlayable");
                // The toast is posted through runOnUiThread so it runs on the UI thread, whichever
                // thread delivers onPlayable.
                MediationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MediationActivity.this,"onPlayable",Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // onEnd and onError have empty bodies, so video end and video errors leave no trace in
            // the log.
            @Override
            public void onEnd() {

            }

            @Override
            public void onClick() {
                LogHelper.e(TAG, "onClick");

            }

            @Override
            public void onError(CarpError carpError) {

            }

            @Override
            public void onClose() {
                LogHelper.e(TAG, "onClose");

            }

            @Override
            public void onStart() {
                LogHelper.e(TAG, "onStart");

            }

            @Override
            public void onCompleted() {
                LogHelper.e(TAG, "onCompleted");

            }
        });
        // Only init is called for the rewarded unit; the show button below is the one path in this
        // activity that uses it afterwards.
        PkxMediation.init(mRvSid, PkxMediation.AD_UNIT.REWARDED_VIDEO);

        findViewById(com.dravotor.lib_ads.R.id.appdownloader_download_size).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_fb_mediaview_layout).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_full_animation_player).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // An if-else chain on the id; a tap on any other view reaching this listener does nothing.
        if (v.getId() == com.dravotor.lib_ads.R.id.appdownloader_download_size) {
            PkxMediation.loadInterstitial(mIsSid);
        } else if (v.getId() == com.dravotor.lib_ads.R.id.mintegral_fb_mediaview_layout) {
            PkxMediation.showInterstitial(mIsSid);
        } else if (v.getId() == com.dravotor.lib_ads.R.id.mintegral_full_animation_player) {
            PkxMediation.showRewardedVideo(mRvSid);
        }
    }
}
