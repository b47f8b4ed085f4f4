/*
 * Drives three promo ad objects from button handlers whose public (View) signature matches the
 * form used by android:onClick layout attributes. onCreate creates an interstitial, a video and a
 * video wrapper. Each load handler sets a listener and then calls load. When the listener's
 * onLoaded fires, it shows the ad: the interstitial on its own, the video inside mVideoContainer,
 * and the wrapper through its own show. mTvLog serves as a shared status line for every flow.
 * onDestroy destroys all three objects.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.CarpError;
import com.weldedex.promo.sf.interstitial.InterstitialPromoListener;
import com.weldedex.promo.sf.interstitial.PromoInterstitial;
import com.weldedex.promo.sf.stump.Sf;
import com.weldedex.promo.sf.video.PromoVideo;
import com.weldedex.promo.sf.video.PromoVideoWrapper;
import com.weldedex.promo.sf.video.VideoListener;

public class DLInterstitialActivity extends Activity {
    private static String TAG = DLInterstitialActivity.class.getSimpleName();
    private TextView mTvLog;
    private RelativeLayout mVideoContainer;
    private PromoVideo mPromoVideo;
    private PromoVideoWrapper mPromoVideoWrapper;
    private PromoInterstitial mPromoInterstitial;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_dl_interstitial);
        // Every listener below writes its progress and error text into this view.
        mTvLog = findViewById(com.dravotor.lib_ads.R.id.mintegral_playercommon_rl_root);
        mVideoContainer = findViewById(com.dravotor.lib_ads.R.id.install_kllk_btn1);

        mPromoInterstitial = new PromoInterstitial(mContext);
        // The video is built with the application context, while the interstitial and the wrapper
        // get the activity itself.
        mPromoVideo = new PromoVideo(mContext.getApplicationContext());
        mPromoVideoWrapper = new PromoVideoWrapper(this,300,400);
    }

    /**
     * A new listener object is set on every tap before load is called, so the handlers always
     * point at this activity's fields.
     */
    public void onLoad(View view) {
        mPromoInterstitial.setListener(new InterstitialPromoListener() {
            @Override
            public void onDisplayed(Sf sf) {
                Toast.makeText(mContext, "display", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDismissed(Sf sf) {
                Toast.makeText(mContext, "dismiss", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Sf sf, CarpError carpError) {
                // The error code and message are joined with no separator between them.
                mTvLog.setText(carpError.getErrorCode() + carpError.getErrorMessage());
            }

            @Override
            public void onLoaded(Sf sf) {
                // The instanceof test guards the cast, so an onLoaded for any other Sf type only
                // skips showing the ad.
                if (sf instanceof PromoInterstitial) {
                    mTvLog.setText("is loaded");
                    PromoInterstitial promoInterstitial = (PromoInterstitial) sf;
                    promoInterstitial.show();
                }
            }

            @Override
            public void onClicked(Sf sf) {
                Toast.makeText(mContext, "onClick", Toast.LENGTH_SHORT).show();
            }
        });

        mTvLog.setText("is start load");
        mPromoInterstitial.load();
    }

    public void onLoadVideo(View view) {
        initVideo();
    }

    /**
     * Same pattern as onLoad: attach the listener first, then start the request, so onLoaded can
     * show the video as soon as it arrives.
     */
    private void initVideo() {
        // 初始化
        mPromoVideo.setListener(new VideoListener() {
            @Override
            public void onError(Sf sf, CarpError carpError) {
                mTvLog.setText(carpError.getErrorCode() + carpError.getErrorMessage());
            }

            @Override
            public void onLoaded(Sf sf) {
                // The video is shown inside mVideoContainer, passed in explicitly, rather than in
                // a window of its own.
                if (sf instanceof PromoVideo) {
                    mTvLog.setText("video loaded");
                    PromoVideo promoVideo = (PromoVideo) sf;
                    promoVideo.show(mVideoContainer);
                }
            }

            @Override
            public void onClicked(Sf sf) {
                Toast.makeText(mContext, "video onClick", Toast.LENGTH_SHORT).show();
            }
        });

        // 开始请求视频
        mTvLog.setText("video start load");
        mPromoVideo.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onDestroy runs after onCreate failed before the
        // fields were assigned.
        if (mPromoVideo != null) {
            mPromoVideo.destroy();
        }
        if (mPromoInterstitial != null) {
            mPromoInterstitial.destroy();
        }

        if (mPromoVideoWrapper != null) {
            mPromoVideoWrapper.destroy();
        }
    }

    public void onUnityLoadVideo(View view) {
        mPromoVideoWrapper.setListener(new VideoListener() {
            @Override
            public void onError(Sf sf, CarpError carpError) {
                mTvLog.setText("Unity Video" + carpError.getErrorCode() + carpError.getErrorMessage());
            }

            @Override
            public void onLoaded(Sf sf) {
                // Shows through the captured field instead of the sf argument, so no cast is
                // needed here.
                mPromoVideoWrapper.show();
            }

            @Override
            public void onClicked(Sf sf) {
                Toast.makeText(mContext, "unity video onClick", Toast.LENGTH_SHORT).show();
            }
        });
        mPromoVideoWrapper.load();
    }

    public void onUnityHideVideo(View view) {
        // Hide is null-guarded, while the show handler below calls the wrapper directly.
        if(mPromoVideoWrapper != null){
            mPromoVideoWrapper.hide();
        }
    }

    public void onUnityShowVideo(View view) {
        // Called directly from a button, independent of whether the wrapper's onLoaded has fired.
        mPromoVideoWrapper.show();
    }
}
