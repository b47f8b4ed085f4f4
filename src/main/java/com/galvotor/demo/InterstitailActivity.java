/*
 * Tests interstitial mediation. onCreate wires four buttons to a shared onClick, fills a channel
 * spinner from a string array and adds two more button handlers. It then initializes and loads the
 * interstitial unit, whose id is fetched from the ToughLicenseManager singleton on every call. In
 * onClick, one button loads the interstitial and another shows it. button_close re-runs the
 * init-and-load step, and cancel_action toggles mPid.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dianxinos.optimizer.duplay.R;
import com.synovan.PkxMediation;
import com.galvotor.Interstitial;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

public class InterstitailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "InterstitailActivity";
    private Interstitial iad;
    private Spinner channelSpinner;
    private int mPid = 156551;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad);

        findViewById(com.dravotor.lib_ads.R.id.appdownloader_download_progress).setOnClickListener(this);
        findViewById(com.dravotor.lib_ads.R.id.mini).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.dialog_webview).setOnClickListener(this);
        findViewById(com.shuhyaki.cangmm.R.id.dimensions).setOnClickListener(this);

        channelSpinner = findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_320_banner_icon);
        String[] channels = this.getResources().getStringArray(com.dravotor.lib_ads.R.array.interstitial_channels);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, channels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(adapter);

        findViewById(com.dravotor.lib_ads.R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: 155406 becomes 15540633, and any other value, including the initial
                // 156551, becomes 155406.
                if (mPid == 155406) {
                    mPid = 15540633;
                } else {
                    mPid = 155406;
                }
            }
        });

        findViewById(com.dravotor.lib_ads.R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initInterstitialAD();
            }
        });

        // Init and the first load run at creation, so the load and show buttons act on a unit that
        // has already been initialized.
        initInterstitialAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iad != null) {
            iad.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        // dialog_webview and dimensions are also routed here but match no case, so their taps fall
        // through the switch with no action.
        switch (view.getId()) {
            case com.dravotor.lib_ads.R.id.appdownloader_download_progress:
                // The sid is looked up again on each click rather than cached, so a change in
                // ToughLicenseManager takes effect on the next tap.
                PkxMediation.loadInterstitial(ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid());
                break;

            case com.dravotor.lib_ads.R.id.mini:
                PkxMediation.showInterstitial(ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid());
                break;
        }
    }

    private void initInterstitialAD() {
        // init is called before loadInterstitial, and the same order is kept when button_close
        // runs this method again.
        PkxMediation.init(ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid(), PkxMediation.AD_UNIT.INTERSTITIAL);
        PkxMediation.loadInterstitial(ToughLicenseManager.getInstance(Utils.getContext()).getInterstitialSid());
    }
}
