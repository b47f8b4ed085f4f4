/*
 * Fills an interstitial when the screen opens and shows it when the user tries to leave. Both back
 * and the Leave button go through onBackPressed. That method does not call super, so neither one
 * closes the screen itself. The screen closes only when the listener reports onDismissed or
 * onShowFail. mLeaving links the two steps: it lets show run only once, and it keeps an early
 * listener event from closing the screen.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.Interstitial;
import com.galvotor.InterstitialListener;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;

/**
 * Exit-scene demo: an interstitial is filled on entry and shown when the user leaves, with back or
 * the Leave button. The screen closes once the ad is dismissed or cannot be shown.
 */
public class ExitSceneActivity extends Activity {
    private static final String TAG = "ExitSceneActivity";

    private Interstitial mInterstitial;
    /**
     * Set by the first back press and never cleared, so both show() and finish() happen at most
     * once per screen.
     */
    private boolean mLeaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_scene);
        findViewById(R.id.exit_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button through the same path as back, so the ad is shown instead of
                // finishing directly.
                onBackPressed();
            }
        });

        int pid = ToughLicenseManager.getInstance(getApplicationContext()).getInterstitialSid();
        mInterstitial = new Interstitial(this, pid);
        mInterstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onShowFail(int errcode) {
                LogHelper.d(TAG, "onShowFail " + errcode);
                leave();
            }

            @Override
            public void onDismissed() {
                leave();
            }

            @Override
            public void onPresent() {
                LogHelper.d(TAG, "onPresent");
            }

            @Override
            public void onClicked() {
                LogHelper.d(TAG, "onClicked");
            }
        });
        // Filling starts on entry so the ad has time to load before the user leaves.
        mInterstitial.fill();
    }

    @Override
    public void onBackPressed() {
        if (mLeaving) {
            return;
        }
        mLeaving = true;
        mInterstitial.show();
    }

    private void leave() {
        // A dismissal or show failure reported before any back press is ignored, so the screen
        // stays open.
        if (!mLeaving) {
            return;
        }
        // finish() is posted to the UI thread, so it runs there whichever thread the listener is
        // called on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the interstitial on every exit path, including one where it was never shown.
        mInterstitial.destroy();
    }
}
