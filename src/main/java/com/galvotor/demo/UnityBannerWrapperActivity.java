/*
 * Lets a tester drive one BannerWrapper with four buttons (load, show, hide, move) and shows its
 * callbacks in a status line. All four buttons share one onClick handler, which switches on the
 * view id. Listener events arrive off the UI thread, so they reach the TextView only through
 * setStatus. The banner is created in onCreate and destroyed in onDestroy.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.BannerListener;
import com.galvotor.BannerWrapper;

/**
 * BannerWrapper demo, as a Unity game uses it: load, show, hide and move the banner over the
 * activity.
 */
public class UnityBannerWrapperActivity extends Activity implements View.OnClickListener {
    private BannerWrapper mBanner;
    private TextView mStatus;
    /**
     * Counts presses of Move; its parity picks the next position.
     */
    private int mMoves;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unity_banner_wrapper);
        mStatus = findViewById(R.id.banner_status);
        findViewById(R.id.banner_load).setOnClickListener(this);
        findViewById(R.id.banner_show).setOnClickListener(this);
        findViewById(R.id.banner_hide).setOnClickListener(this);
        findViewById(R.id.banner_move).setOnClickListener(this);

        // The wrapper gets this activity, which is the screen the banner is placed over.
        mBanner = new BannerWrapper(this);
        // BannerWrapper calls back on worker threads.
        mBanner.setBannerListener(new BannerListener() {
            @Override
            public void onLoaded() {
                setStatus("banner loaded");
            }

            @Override
            public void onClick() {
                setStatus("banner clicked");
            }

            @Override
            public void onError(String msg) {
                setStatus("banner error: " + msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_load:
                mBanner.load();
                break;
            case R.id.banner_show:
                mBanner.show();
                break;
            case R.id.banner_hide:
                mBanner.hide();
                break;
            case R.id.banner_move:
                // Alternates between two custom positions, in dp.
                mMoves++;
                // First press: mMoves is 1 (odd), so the banner goes to (40, 200). Second press: 2
                // (even), so (0, 400). Third press: back to (40, 200).
                mBanner.setPosition(mMoves % 2 == 0 ? 0 : 40, mMoves % 2 == 0 ? 400 : 200);
                break;
        }
    }

    /**
     * Posts the text through runOnUiThread, because a TextView may be changed only on the UI
     * thread.
     */
    private void setStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen goes away, whether or not it was loaded or shown.
        mBanner.destroy();
    }
}
