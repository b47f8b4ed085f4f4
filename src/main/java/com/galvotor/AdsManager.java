/*
 * Process-wide ad façade that drives an interstitial unit and a rewarded-video unit through
 * PkxMediation, and a splash ad through TTAdNative. The constructor reads both unit ids from
 * ToughLicenseManager. init then installs forwarding listeners and initialises each unit, relaying
 * events to the listeners set through setCpIsListener and setCpRvListener. loadSplashAd loads a
 * splash ad and attaches its view to the foreground activity's content view from
 * ActivityLifecycleMonitor. It removes the view on skip or time-over and reports progress to the
 * ISplashAdListener.
 */
package com.galvotor;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.synovan.PkxMediation;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughLicenseManager;

public class AdsManager
{
    private static final String TAG = "AdsManager";

    /**
     * Interstitial unit id, fixed at construction.
     */
    private int mIsSid;
    private InterstitialListener mCpIsListener;

    /**
     * Rewarded-video unit id, fixed at construction.
     */
    private int mRvSid;
    private VideoListener mCpRvListener;

    private TTAdNative mTTAdNative;
    private ISplashAdListener mSplashListener;

    private static AdsManager mInstance;

    /**
     * Lazily creates the single instance under the class lock. The first call runs the
     * constructor, which reads the unit ids through com.galvotor.stump.Utils.getContext().
     */
    public static synchronized AdsManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AdsManager();
        }

        return mInstance;
    }

    private AdsManager()
    {
        mIsSid = ToughLicenseManager.getInstance(com.galvotor.stump.Utils.getContext()).getInterstitialSid();
        mRvSid = ToughLicenseManager.getInstance(com.galvotor.stump.Utils.getContext()).getVideoSid();
        LogHelper.d(TAG, "mIsSid : " + mIsSid + ", mRvSid : "  + mRvSid);
    }

    /**
     * Each unit gets its listener before PkxMediation.init is called for it. The forwarders call
     * mCpIsListener and mCpRvListener without a null check, so those must be set before any ad
     * event arrives.
     */
    public void init()
    {
        LogHelper.d(TAG, "init");

        /// 设置广告事件回调
        PkxMediation.setInterstitialListener(mIsSid, new InterstitialListener()
        {
            @Override
            public void onShowFail(int errcode)
            {
                LogHelper.d(TAG,"onShowFail : " + errcode);
                mCpIsListener.onShowFail(errcode);
            }

            @Override
            public void onDismissed()
            {
                mCpIsListener.onDismissed();
            }

            @Override
            public void onPresent()
            {
                mCpIsListener.onPresent();
            }

            @Override
            public void onClicked()
            {
                mCpIsListener.onClicked();
            }
        });
        PkxMediation.init(mIsSid, PkxMediation.AD_UNIT.INTERSTITIAL);

        PkxMediation.setRewardedVideoListener(mRvSid, new VideoListener()
        {
            @Override
            public void onStart()
            {
                mCpRvListener.onStart();
            }

            // onEnd is not forwarded to mCpRvListener.
            @Override
            public void onEnd()
            {
            }

            @Override
            public void onClick()
            {
                mCpRvListener.onClick();
            }

            @Override
            public void onCompleted()
            {
                mCpRvListener.onCompleted();
            }

            @Override
            public void onError(CarpError carpError)
            {
                mCpRvListener.onError(carpError);
            }

            @Override
            public void onClose()
            {
                mCpRvListener.onClose();
            }

            @Override
            public void onPlayable()
            {
                mCpRvListener.onPlayable();
            }
        });
        PkxMediation.init(mRvSid, PkxMediation.AD_UNIT.REWARDED_VIDEO);
    }

    public void loadInterstitial()
    {
        LogHelper.i(TAG, "loadInterstitial");
        PkxMediation.loadInterstitial(mIsSid);
    }

    /**
     * Also called by ActivityLifecycleMonitor when the app returns to the foreground; no readiness
     * check is made here.
     */
    public void showInterstitial()
    {
        LogHelper.i(TAG, "showInterstitial");
        PkxMediation.showInterstitial(mIsSid);
    }

    public void showRewardedVideo()
    {
        LogHelper.i(TAG, "showRewardedVideo");
        PkxMediation.showRewardedVideo(mRvSid);
    }

    /**
     * Asks the mediation layer for rewarded-video availability and logs the answer before
     * returning it.
     */
    public boolean isRewardedVideoReady()
    {
        boolean isReady = PkxMediation.isRewardedVideoAvailable(mRvSid);
        LogHelper.i(TAG, "isRewardedVideoReady : " + isReady);
        return isReady;
    }

    public void setCpRvListener(VideoListener listener)
    {
        mCpRvListener = listener;
    }

    public void setCpIsListener(InterstitialListener listener)
    {
        mCpIsListener = listener;
    }

    public void setSplashListener(ISplashAdListener listener)
    {
        mSplashListener = listener;
    }

    /**
     * timeout is passed as the last argument of loadSplashAd. A new TTAdNative is created from
     * TTAdManagerHolder on every call.
     */
    public void loadSplashAd(int timeout)
    {
        LogHelper.d(TAG, "loadSplashAd");
        String buSplashKey = ToughLicenseManager.getInstance(com.galvotor.stump.Utils.getContext()).getBuSplashKey();
        AdSlot adSlot = createAdSlot(buSplashKey);
        mTTAdNative = TTAdManagerHolder.get().createAdNative(com.galvotor.stump.Utils.getContext());

        // onError and onTimeout both map to onSplashShowFail, so the listener cannot tell them
        // apart; only the log shows the code and message.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                LogHelper.d(TAG, "code : " + code + ", message : " + message);
                if(mSplashListener!=null)
                {
                    mSplashListener.onSplashShowFail();
                }
            }

            @Override
            @MainThread
            public void onTimeout() {
                LogHelper.d(TAG, "onTimeout");
                if(mSplashListener!=null)
                {
                    mSplashListener.onSplashShowFail();
                }
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad ends the load silently, and no splash listener method is called.
                if (ad == null) {
                    return;
                }
                LogHelper.d(TAG, "onSplashAdLoad");

                TTSplashAd.AdInteractionListener adInteractionListener = new TTSplashAd.AdInteractionListener()
                {
                    @Override
                    public void onAdClicked(View view, int type)
                    {
                        LogHelper.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type)
                    {
                        LogHelper.d(TAG, "onAdShow");
                        if(mSplashListener!=null)
                        {
                            mSplashListener.onSplashShow();
                        }
                    }

                    @Override
                    public void onAdSkip()
                    {
                        LogHelper.d(TAG, "onAdSkip");
                        /// 移除广告内容
                        ViewGroup contentView = ActivityLifecycleMonitor.getInstance().getForegroundActivity().getWindow()
                                .getDecorView().findViewById(android.R.id.content);
                        // The view is removed from the content view of whichever activity is in
                        // the foreground at this moment, which must be the one it was added to in
                        // onSplashAdLoad.
                        contentView.removeView(ad.getSplashView());
                        if(mSplashListener!=null)
                        {
                            mSplashListener.onSplashClosed();
                        }
                    }

                    @Override
                    public void onAdTimeOver()
                    {
                        ViewGroup contentView = ActivityLifecycleMonitor.getInstance().getForegroundActivity().getWindow()
                                .getDecorView().findViewById(android.R.id.content);
                        // Same removal and close report as onAdSkip, without the log line.
                        contentView.removeView(ad.getSplashView());
                        if(mSplashListener!=null)
                        {
                            mSplashListener.onSplashClosed();
                        }
                    }
                };
                // The interaction listener is attached and onSplashLoaded is reported before the
                // view is added to the screen.
                ad.setSplashInteractionListener(adInteractionListener);
                if(mSplashListener!=null)
                {
                    mSplashListener.onSplashLoaded();
                }
                // 显示广告内容
                View view = ad.getSplashView();
                // The view goes on top of the foreground activity's android.R.id.content root. If
                // there is no view, nothing is shown even though onSplashLoaded has already fired.
                if (view != null)
                {
                    ViewGroup contentView = ActivityLifecycleMonitor.getInstance().getForegroundActivity().getWindow()
                            .getDecorView().findViewById(android.R.id.content);
                    contentView.addView(view);
                }
            }
        }, timeout);
    }

    /**
     * Builds the slot with the given code id, deep links enabled and an accepted image size of
     * 1080 by 1920.
     */
    private AdSlot createAdSlot(String adId)
    {
        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(adId);
        builder.setSupportDeepLink(true);
        builder.setImageAcceptedSize(1080, 1920);

        return builder.build();
    }
}
