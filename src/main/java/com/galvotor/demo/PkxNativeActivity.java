/*
 * Demonstrates a cached native ad. A PkxNative is built in onCreate from the fixed placement id
 * and a cache size taken from the launching intent, and three bottom buttons load, fill or pull a
 * cached ad. Loaded ads arrive through mListener.onLoaded and cached ones through getAdCache, and
 * both go to showNative. showNative inflates a fresh card, fills it from the Native data,
 * registers the cover container with the ad and swaps the card into the root container. The view
 * fields are rebound on every inflation, so callbacks that touch them act on the card inflated
 * last.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianxinos.optimizer.duplay.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galvotor.CarpError;
import com.galvotor.PkxDataCallBack;
import com.galvotor.PkxListener;
import com.galvotor.PkxNative;
import com.galvotor.entity.strategy.Native;
import com.galvotor.stump.LogHelper;
import com.weldedex.promo.xv.ImageLoaderHelper;

public class PkxNativeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PkxNativeActivity";
    /**
     * Placement id passed to the PkxNative constructor; the ad object here is bound to this one
     * placement.
     */
    private static final int PID = 156788;// placementId


    /**
     * 默认缓存条数
     */
    private static final int DEFAULT_CACHE_SIZE = 2;
    /**
     * Cache size given to the PkxNative constructor. It is set once in onCreate from the cacheSize
     * extra, and falls back to DEFAULT_CACHE_SIZE of 2 when the extra is missing or not an
     * integer.
     */
    int cacheSize = 0;
    ImageLoader imageLoader;
    PkxNative nativeAd;
    FrameLayout.LayoutParams lp;
    FrameLayout mRootContainer;
    //模板广告
    RelativeLayout rootview;
    TextView titleView;
    ImageView iconView;
    RatingBar ratingView;
    TextView descView;
    ImageView bigImgView;
    TextView btnView;
    ProgressBar loadView;
    View bigImgContainer;
    LinearLayout adChoicesContainer;
    LinearLayout mHotwords;
    TextView mChannel;
    //底部按钮栏
    Button mRefresh;
    Button mFill;
    Button mGetCache;



    /**
     * Callback attached to an ad taken from the cache in getAdCache; only the click is logged, and
     * load and error results are ignored.
     */
    PkxDataCallBack listener = new PkxDataCallBack() {
        @Override
        public void onLoaded(Native adData) {

        }

        @Override
        public void onError(CarpError carpError) {

        }

        @Override
        public void onClick() {
            Log.d(TAG, "getCache onClick");
        }
    };

    /**
     * Listener for ads requested through nativeAd: onLoaded renders the ad, and onError toasts the
     * message and hides the loading spinner.
     */
    PkxListener mListener = new PkxListener() {
        @Override
        public void onError(PkxNative pkxNative, CarpError carpError) {
            Toast.makeText(PkxNativeActivity.this, carpError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            // loadView is whichever progress bar was inflated last, so this hides the spinner of
            // the card currently held in the fields, even if that card was never added to the
            // screen.
            loadView.setVisibility(View.GONE);
            Log.d(TAG, "onError : " + carpError.getErrorCode());
        }


        @Override
        public void onDisplayed(PkxNative pkxNative) {
            Log.d(TAG, "onDisplayed");
        }

        @Override
        public void onClick(PkxNative pkxNative) {
            Log.d(TAG, "onClick : click sf");
        }

        @Override
        public void onDismissed(PkxNative pkxNative) {
            Log.d(TAG, "onDismissed");
        }

        @Override
        public void onLoaded(PkxNative pkxNative) {
            Log.d(TAG, "onLoaded ADTitle: " + pkxNative.getTitle());
            // getDuData supplies the Native data that showNative renders, the same type that the
            // cache path hands it.
            showNative(pkxNative.getDuData());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_ad_layout);
        initView();
        // The extra arrives as a String from the main screen. For example "5" gives 5, "abc" or
        // empty text throws NumberFormatException and gives 2, and no extra gives 2. Zero or
        // negative values pass through unchanged.
        String cacheSizeStr = getIntent().getStringExtra("cacheSize");
        if (cacheSizeStr == null) {
            cacheSize = DEFAULT_CACHE_SIZE;
        } else {
            try {
                cacheSize = Integer.valueOf(cacheSizeStr);
            } catch (NumberFormatException e) {
                cacheSize = DEFAULT_CACHE_SIZE;
            }
        }
        Log.d(TAG, "you set cacheSize is " + cacheSize);
        // Image loader used by showNative for the icon and cover images, so it must be set before
        // any ad is rendered.
        imageLoader = ImageLoaderHelper.getInstance(getApplicationContext());



        // Created after cacheSize is resolved, because the size is a constructor argument. The
        // listener is attached here in onCreate, before any button click can call load or fill.
        nativeAd = new PkxNative(this, PID, cacheSize);
        nativeAd.setPkxCarpListener(mListener);

    }

    /**
     * Looks up the root container and bottom buttons, and binds the card fields to a first card
     * that is inflated but not attached. mChannel is searched in the activity layout, not in the
     * card.
     */
    private void initView() {
        mRootContainer = findViewById(androidx.activity.R.id.accessibility_custom_action_25);

            rootview = (RelativeLayout) getLayoutInflater().inflate(R.layout.ad_card_big_item,
                    mRootContainer, false);
            titleView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_rl_root);
            iconView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_banner_icon);
            ratingView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_tv_banner_desc);
            descView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_btn_close_id);
            bigImgView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_logo);
            btnView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_end_card_id);
            loadView = rootview.findViewById(com.dravotor.lib_ads.R.id.default_activity_button);
            bigImgContainer = rootview.findViewById(com.dravotor.lib_ads.R.id.app_store_tv);
            adChoicesContainer = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_btn_mute_id);
            mHotwords = rootview.findViewById(androidx.activity.R.id.accessibility_custom_action_29);
            mChannel = findViewById(com.dravotor.lib_ads.R.id.anythink_plugin_320_banner_cta);

        //底部按钮栏
        mRefresh = findViewById(androidx.core.R.id.icon_group);
        // All three bottom buttons share this activity's onClick, which dispatches on the view id.
        mRefresh.setOnClickListener(this);
        mFill = findViewById(androidx.activity.R.id.accessibility_custom_action_28);
        mFill.setOnClickListener(this);
        mGetCache = findViewById(com.dravotor.lib_ads.R.id.appdownloader_download_text);
        mGetCache.setOnClickListener(this);
    }

    /**
     * Inflates a new card, with mRootContainer used only for layout params since attach is false,
     * and rebinds every card field to it. It runs at the start of each showNative, so each ad gets
     * its own views.
     */
    private void initCardView() {
        rootview = (RelativeLayout) getLayoutInflater().inflate(R.layout.ad_card_big_item,
                mRootContainer, false);
        titleView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_rl_root);
        iconView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_banner_icon);
        ratingView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_tv_banner_desc);
        descView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_btn_close_id);
        bigImgView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_logo);
        btnView = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_end_card_id);
        loadView = rootview.findViewById(com.dravotor.lib_ads.R.id.default_activity_button);
        bigImgContainer = rootview.findViewById(com.dravotor.lib_ads.R.id.app_store_tv);
        adChoicesContainer = rootview.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_btn_mute_id);
        mHotwords = rootview.findViewById(androidx.activity.R.id.accessibility_custom_action_29);

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad object; nativeAd is assigned in onCreate, so it is set by the time this
        // runs.
        nativeAd.destroy();
        LogHelper.d(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        // The refresh button maps to load, the fill button to fill and the cache button to
        // getAdCache; any other id does nothing.
        switch (v.getId()) {
            case androidx.core.R.id.icon_group:
                nativeAd.load();
                break;

            case androidx.activity.R.id.accessibility_custom_action_28:
                nativeAd.fill();
                break;

            case com.dravotor.lib_ads.R.id.appdownloader_download_text:
                getAdCache();
                break;

            default:
                break;
        }
    }

    /**
     * Takes one ad from the nativeAd cache. When getCache gives null, a toast replaces the card
     * and nothing is rendered.
     */
    private void getAdCache() {
        Native ad = nativeAd.getCache();
        if (ad == null) {
            Toast.makeText(this, "缓存无广告", Toast.LENGTH_SHORT).show();
            return;
        }
        showNative(ad);
        // The data callback is set only for ads from the cache; ads from load report through
        // mListener instead.
        ad.setPkxCarpListener(listener);
    }

    /**
     * Renders one ad. The card is re-inflated first, then the text fields and rating are set from
     * the ad. Both images load asynchronously, and the spinner is hidden once the cover image
     * completes.
     */
    private void showNative(final Native ad) {
        initCardView();
        titleView.setText(ad.getAdTitle());
        ratingView.setRating(ad.getAdStarRating());
        descView.setText(ad.getAdBody());
        btnView.setText(ad.getAdCallToAction());
        imageLoader.displayImage(ad.getAdIconUrl(), iconView);
        imageLoader.displayImage(ad.getAdCoverImageUrl(), bigImgView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                loadView.setVisibility(View.GONE);
            }
        });
        // Only the cover image container is handed to the ad for interaction, not the whole card.
        ad.registerViewForInteraction(bigImgContainer);
        // Clearing first keeps exactly one card in the container, replacing any previous ad.
        mRootContainer.removeAllViews();
        mRootContainer.addView(rootview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.d(TAG, "onStop");
    }
}
