/*
 * Keeps at most one loaded full-screen video ad from the bytedance ad SDK and shows it in an
 * activity. showAd plays the held ad, or, when none is held, loads one and plays it as soon as it
 * arrives. loadAd only loads. When a shown ad closes, a background load refills the slot, so the
 * next showAd usually finds an ad ready. Load results and ad events go to Utils and to the
 * IInteractionCallBack from the latest showAd.
 */
package com.dravotor.lib_ads.ChuanShanJia;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dravotor.lib_ads.AdType;
import com.dravotor.lib_ads.IInteractionCallBack;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.Utils;

public class FullScreenVideo {
    public TTAdNative mTTAdNative;
    public TTFullScreenVideoAd mCurAd;
    public IInteractionCallBack mCallBack;

    /**
     * 1 while a loaded ad is held; the ad is dropped when it closes.
     */
    public int getAdCount() {
        if (mCurAd != null )
            return 1;
        return 0;
    }

    /**
     * Background load: the ad is held but not shown. Load errors still reach the current callback.
     */
    public void loadAd(Activity act, String codeId, int widthDP, int heightDP) {
        loadVideoAd(act, codeId, widthDP, heightDP, false);
    }

    public void showAd(String codeId, Activity act, int widthDP, int heightDP, IInteractionCallBack callback) {
        // Every pending load and held ad shares this callback, so a later showAd redirects the
        // events of an ad loaded earlier.
        mCallBack = callback;
        if (mCurAd == null) {
            loadVideoAd(act, codeId, widthDP, heightDP, true);
        } else {
            // The held ad is shown without being cleared here; only onAdClose drops it.
            mCurAd.showFullScreenVideoAd(act);
        }
    }

    /**
     * Requests one full-screen video with a fixed 500 by 500 express size. The listener captures
     * activity, codeId and sizes so the close handler can reload with the same arguments.
     */
    private void loadVideoAd(Activity activity, String codeId, int widthDP, int heightDP, boolean showByEnd) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(500.0F, 500.0F)
                .setSupportDeepLink(true)
                // portrait
                .setOrientation(1)
                .build();


        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors go to Utils with the SDK code and to the callback, whether this load was
                // for a show or a background refill.
                Utils.reportInterstitialEndErr(code);
                if (null != mCallBack) {
                    mCallBack.OnShowFailed(AdType.ChuanShanJia.value());
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Each arriving ad replaces whatever was held before.
                Utils.reportInterstitialEnd();

                //保存插屏广告进入缓存
                mCurAd = ad;

                // Events read mCallBack when they fire, not when the ad loaded.
                mCurAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Utils.reportInterstitialShow();
                        if (null != mCallBack) {
                            mCallBack.OnShow(AdType.ChuanShanJia.value());
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Utils.reportInterstitialClick();
                        if (null != mCallBack) {
                            mCallBack.OnClick(AdType.ChuanShanJia.value());
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // A shown ad is not shown again: the next show loads unless the refill came.
                        if (mCurAd == ad) mCurAd = null;
                        Utils.reportInterstitialClose();
                        if (null != mCallBack) {
                            mCallBack.OnClose(AdType.ChuanShanJia.value());
                        }
                        // Refills with the arguments of the load that produced this ad, as a load
                        // that is held and not shown.
                        loadVideoAd(activity, codeId, widthDP, heightDP, false);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

                // Download events are received, but none of them changes any state.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });

                // Only a load started by showAd with nothing held plays on arrival.
                if (showByEnd) {
                    mCurAd.showFullScreenVideoAd(activity);
                }
            }
        });
    }
}
