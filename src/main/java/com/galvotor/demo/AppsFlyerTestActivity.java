/*
 * Declares a test screen that inflates a layout and makes itself the click listener for twelve
 * views drawn from several libraries' resource classes. Its onClick has an empty body, so a tap on
 * any of them does nothing, and the level field is set to 1 and not read here.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dianxinos.optimizer.duplay.R;

public class AppsFlyerTestActivity extends Activity implements View.OnClickListener {
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_flyers_test);
        // findViewById returns null when the id is not in the inflated layout, so each of these
        // chained calls throws NullPointerException unless activity_app_flyers_test contains that
        // id.
        findViewById(androidx.media.R.id.icon).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.homeAsUp).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.collapseActionView).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_640_banner_desc).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_640_banner_adfrom_view).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_full_iv_close).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.anythink_tips).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.app_icon_iv).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mintegral_full_animation_content).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_640_banner_cta).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.btn_exit).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.btn_enter).setOnClickListener(this);
    }

    /**
     * Every one of the twelve registrations above lands here, and the empty body means no view id
     * is inspected and no action is taken.
     */
    @Override
    public void onClick(View view) {
    }
}
