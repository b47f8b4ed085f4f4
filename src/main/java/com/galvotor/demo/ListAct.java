/*
 * Shows a list of native ads as cards. onCreate reads cacheSize from the intent and builds a
 * PkxNativeManager with a fixed PID. A load button disables itself, clears the container and calls
 * manager.load. ListArrivalListener.onLoaded re-enables the button, builds one card per Native
 * with createItem, adds it to rootContainer and attaches the click callback. onError only
 * re-enables the button and logs. onDestroy detaches the listener before destroying the manager.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dianxinos.optimizer.duplay.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvotor.CarpError;
import com.galvotor.PkxDataCallBack;
import com.galvotor.entity.strategy.Native;
import com.galvotor.list.ListArrivalListener;
import com.galvotor.list.PkxNativeManager;
import com.weldedex.promo.xv.ImageLoaderHelper;

import java.util.List;

public class ListAct extends Activity {
    private static final String TAG = "ListAct";
    private static final int PID = 156788;
    private PkxNativeManager manager;
    private LinearLayout rootContainer;
    private int cacheSize;
    TextView titleView;
    RatingBar ratingView;
    TextView descView;
    ImageView iconView;
    ImageView bigImgView;
    ProgressBar loadView;
    ImageLoader imageLoader;
    TextView btnView;
    View bigImgContainer;
    private Button loadBtn;
    /**
     * Attached to every loaded Native; only onClick does anything, which is to write a log line.
     */
    PkxDataCallBack callback = new PkxDataCallBack() {
        @Override
        public void onLoaded(Native pkxAD) {

        }

        @Override
        public void onError(CarpError error) {

        }

        @Override
        public void onClick() {
            Log.d(TAG,"sf is click");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_list);

        // getExtras() returns null for an intent without extras, which makes this throw; with
        // extras but no cacheSize key, getInt yields 0.
        cacheSize = getIntent().getExtras().getInt("cacheSize");
        rootContainer = findViewById(com.dravotor.lib_ads.R.id.install_kllk_btn2);
        imageLoader = ImageLoaderHelper.getInstance(getApplicationContext());
        manager = new PkxNativeManager(getApplicationContext(), PID, cacheSize);
        // listener is a field initializer declared further down, so it has already been created
        // when the object was constructed, before onCreate runs.
        manager.setListener(listener);

        loadBtn = findViewById(com.shuhyaki.cangmm.R.id.ifRoom);
        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onLoaded or onError re-enables it, so a new load
                // cannot be started while one is pending.
                loadBtn.setEnabled(false);
                manager.load();
                // The old cards are removed as soon as the button is tapped; onLoaded clears the
                // container again before filling it.
                rootContainer.removeAllViews();
                // Pre-increment, so the first tap logs 1.
                Log.d(TAG,"You has click load button: " + (++count) + " times");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before destroy, so no late onLoaded tries to touch this
        // activity's views.
        manager.setListener(null);
        manager.destroy();
    }

    private int count = 0;
    ListArrivalListener listener = new ListArrivalListener() {
        @Override
        public void onLoaded(List list) {
            loadBtn.setEnabled(true);
            rootContainer.removeAllViews();
            Log.d(TAG,"--------------start to fill view---------------------------");
            for(int i = 0; i < list.size(); ++i) {
                Native data = (Native) list.get(i);
                View view = createItem(data);
                rootContainer.addView(view);
                // The callback is set after createItem has already called
                // registerViewForInteraction on the card.
                data.setPkxCarpListener(callback);
            }
            Log.d(TAG,"--------------end to fill view---------------------------");
        }

        @Override
        public void onError(CarpError error) {
            loadBtn.setEnabled(true);
            Log.d(TAG,error.getErrorMessage());
        }
    };

    /**
     * Inflates one ad card with no parent, fills its text, rating, icon and cover image from the
     * Native, and registers the cover container for ad interaction.
     */
    private View createItem(final Native data) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ad_card_item, null);
        // These view fields are reassigned for every card, so after the loop they refer to the
        // last card's views. The cover image callbacks below keep this card's own views.
        titleView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_rl_root);
        iconView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_banner_icon);
        ratingView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_tv_banner_desc);
        descView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_btn_close_id);
        bigImgView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_iv_logo);
        btnView = view.findViewById(com.dravotor.lib_ads.R.id.anythink_myoffer_end_card_id);
        bigImgContainer = view.findViewById(com.dravotor.lib_ads.R.id.app_store_tv);
        loadView = view.findViewById(com.dravotor.lib_ads.R.id.default_activity_button);

        String bigUrl = data.getAdCoverImageUrl();
        Log.d(TAG,"bigImgUrl:" + bigUrl);
        // A null or empty cover URL hides both the image and its progress bar, so the card shows
        // no cover and no endless spinner.
        if(TextUtils.isEmpty(bigUrl)) {
            bigImgView.setVisibility(View.GONE);
            loadView.setVisibility(View.GONE);
        } else {
            // Final locals capture this card's views for the asynchronous callbacks, because the
            // fields are overwritten by the next card.
            final ImageView cardImgView = bigImgView;
            final ProgressBar cardLoadView = loadView;
            // Fetches the cover URL from data again instead of reusing bigUrl; the bitmap is set
            // only on success, and the progress bar is hidden on success, failure or cancel.
            imageLoader.loadImage(data.getAdCoverImageUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    cardLoadView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    cardImgView.setImageBitmap(bitmap);
                    cardLoadView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    cardLoadView.setVisibility(View.GONE);
                }
            });
        }

        titleView.setText(data.getAdTitle());
        ratingView.setRating(data.getAdStarRating());
        // displayImage binds the icon straight to its view, so no listener is needed, unlike the
        // cover image.
        imageLoader.displayImage(data.getAdIconUrl(), iconView);
        descView.setText(data.getAdBody());
        btnView.setText(data.getAdCallToAction());
        // Only bigImgContainer is passed for interaction, so the rest of the card is not
        // registered by this call.
        data.registerViewForInteraction(bigImgContainer);

        return view;
    }
}
