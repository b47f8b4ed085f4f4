/*
 * Sends game-analytics events from five buttons. Each click is routed through one switch on the
 * view id to a static GameAnalyticsWrapper call. The calls use two counters, mLevel and mScore,
 * that persist across clicks.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dianxinos.optimizer.duplay.R;
import com.eldedor.ga.GameAnalyticsWrapper;

public class GATestActivity extends Activity implements View.OnClickListener {
    private int mLevel = 10;
    private int mScore = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ga_test);

        findViewById(com.dravotor.lib_ads.R.id.action_menu_divider).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.action_mode_bar_stub).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.ad_container).setOnClickListener(this);
        findViewById(androidx.media.R.id.action_image).setOnClickListener(this);
        findViewById(androidx.media.R.id.action_divider).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Post-increment passes the current value, then advances it. Starting from mLevel 10, a
        // highestLevel tap sends 10 and leaves 11, and a following levelStart tap sends 11 and
        // leaves 12.
        switch (v.getId()) {
            case com.dravotor.lib_ads.R.id.action_menu_divider:
                GameAnalyticsWrapper.highestLevel(mLevel++);
                break;
            case com.dravotor.lib_ads.R.id.action_mode_bar_stub:
                GameAnalyticsWrapper.highestScore(mScore++);
                break;
            case com.dravotor.lib_ads.R.id.ad_container:
                GameAnalyticsWrapper.levelStart(mLevel++);
                break;
            case androidx.media.R.id.action_image:
                // levelFail and levelComplete read both counters without changing them, so they
                // report whatever the increment buttons last left.
                GameAnalyticsWrapper.levelFail(mLevel, mScore);
                break;
            case androidx.media.R.id.action_divider:
                GameAnalyticsWrapper.levelComplete(mLevel, mScore);
                break;
            default:
                break;
        }
    }
}
