/*
 * Hosts a banner ad. onCreate inflates the layout and calls initView. initView builds a BannerView
 * for a fixed placement id, which starts the first request, and attaches a listener that logs
 * events and shows a toast on error. It then puts the banner in a container. A tap on a second
 * view calls load again, and onDestroy releases the banner.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.BannerListener;
import com.galvotor.BannerView;

public class BannerAdActivity extends Activity {
    private static final String TAG = BannerAdActivity.class.getSimpleName();

    private BannerView mBannerView;
    private RelativeLayout mBannerViewRl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_ad);

        initView();
    }

    private void initView() {
        mBannerViewRl = findViewById(com.dravotor.lib_ads.R.id.action_bar_activity_content);

        findViewById(com.dravotor.lib_ads.R.id.content_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
            }
        });

        mBannerView = new BannerView(this);
        // The placement is set and the first load is started here, before the listener on the next
        // line is attached.
        mBannerView.setPlacementIdAndLoad(156064);
        mBannerView.setBannerListener(new BannerListener() {
            @Override
            public void onLoaded() {
                Log.d(TAG, "onLoaded");
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "onError: " + msg);
                // The toast is shown with the activity as context on top of the log line, so
                // failures are visible without reading logcat.
                Toast.makeText(BannerAdActivity.this, "   on CarpError!   ", Toast.LENGTH_SHORT).show();
            }
        });

        // The container is emptied first so the banner becomes its only child, whatever the layout
        // placed there.
        mBannerViewRl.removeAllViews();
        mBannerViewRl.addView(mBannerView);
    }

    private void loadAd() {
        // Reuses the BannerView built in initView, so later taps reload the same placement into
        // the view already attached.
        mBannerView.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // mBannerView is assigned in initView during onCreate, so it is non-null here once
        // onCreate has finished.
        mBannerView.destroy();
    }
}
