// Stand-in for the Pangle ad SDK (not served by any registry): loads an ad for a non-empty code id, answers onError for an empty one; callbacks on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    /** Error code reported for an ad slot without a code id. */
    private static final int ERROR_CODE_ID = 40006;

    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    /** The error callback every load listener has. */
    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    /** timeout (ms) is how long the real SDK may take; this one answers at once. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        post(new Runnable() {
            @Override
            public void run() {
                if (hasCodeId(slot, listener)) listener.onSplashAdLoad(new TTSplashAd(mContext, slot));
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(slot, listener)) return;
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(new TTNativeExpressAd(mContext, slot));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(slot, listener)) return;
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(slot, listener)) return;
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    private static void post(Runnable load) {
        new Handler(Looper.getMainLooper()).post(load);
    }

    /** Reports onError when the slot has no code id. */
    private static boolean hasCodeId(AdSlot slot, ErrorListener listener) {
        if (!TextUtils.isEmpty(slot.codeId)) return true;
        listener.onError(ERROR_CODE_ID, "code id is empty");
        return false;
    }
}
