/*
 * Wraps a shared request controller for one placement id so a caller can fill or load an item,
 * receive results through its listener, and bind the loaded item to a view. The constructor takes
 * the controller for that id from the PullRequestController singleton, so several instances with
 * the same id share one controller and its cache. fill and load give the inner callback to that
 * controller. The callback stores the delivered Native in mData, which every getter and
 * registration method reads. Call load or fill before the getters, and destroy when done.
 */
package com.galvotor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galvotor.entity.strategy.Native;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughLicenseManager;

import java.util.List;

public class PkxNative implements Pkx {

    /**
     * These are the accepted values for impressionType; getImpressionType maps any other value to
     * an empty string.
     */
    public static final String IMPRESSION_TYPE_NATIVE = "native";
    public static final String IMPRESSION_TYPE_INTERSTITIAL_SCREEN = "interstitial_screen";
    public static final String IMPRESSION_TYPE_INTERSTITIAL = "interstitial";
    public static final String IMPRESSION_TYPE_OFFERWALL = "offerwall";

    /**
     * This default cache size is used only when no controller exists yet for the pid, because
     * later lookups return the stored controller unchanged.
     */
    static final int CACHE_SIZE = 1;
    public static final int CHANNEL_TYPE_DL = 1;
    public static final int CHANNEL_TYPE_FB = 2;
    public static final int CHANNEL_TYPE_IM = 3;
    public static final int CHANNEL_TYPE_AM = 4;
    public static final int CHANNEL_TYPE_MP = 5;
    public static final int CHANNEL_TYPE_BZ = 6;
    public static final int CHANNEL_TYPE_TB = 7;
    public static final int CHANNEL_TYPE_AM1 = 8;
    public static final int CHANNEL_TYPE_MPB = 9;
    public static final int CHANNEL_TYPE_FB1 = 10;
    public static final int CHANNEL_TYPE_AMB = 11;
    public static final int CHANNEL_TYPE_CMB = 12;
    public static final int CHANNEL_TYPE_ADX = 13;
    public static final int CHANNEL_TYPE_AMIS = 14;
    public static final int CHANNEL_TYPE_BT = 15;
    public static final int CHANNEL_TYPE_OG = 16;
    public static final int CHANNEL_TYPE_FBIS = 17;
    public static final int CHANNEL_TYPE_TBW = 18;
    public static final int CHANNEL_TYPE_AVOC = 19;
    public static final int CHANNEL_TYPE_DURTB = 20;
    public static final int CHANNEL_TYPE_UNIS = 21;
    public static final int CHANNEL_TYPE_AM_INSTALL = 22;
    public static final int CHANNEL_TYPE_AM_CONTENT = 23;
    public static final int CHANNEL_TYPE_ADX_INSTALL = 24;
    public static final int CHANNEL_TYPE_ADX_CONTENT = 25;
    public static final int CHANNEL_TYPE_ISIS = 26;
    public static final int CHANNEL_TYPE_ALIS = 27;
    public static final int CHANNEL_TYPE_ADXIS = 28;
    public static final int CHANNEL_TYPE_PNIS = 30;
    public static final int CHANNEL_TYPE_ISB = 32;
    public static final int CHANNEL_TYPE_BUIS = 33;

    private Context mContext;
    private PkxListener mAdListener;
    /**
     * Set true once a view is registered and reset to false on each new load result; it is
     * volatile because the callback may write it off the main thread.
     */
    private volatile boolean mAdHasShown;
    /*package*/  RequestController controller;
    private int mPid;

    private Native mData;
    private View mView;

    /**
     * Posts listener callbacks onto the main looper when a result arrives on another thread.
     */
    private Handler mMainHandler;
    private String impressionType;

    public PkxNative(Context context, int pid) {
        this(context, pid, CACHE_SIZE);
    }

    public PkxNative(Context context, int pid, int cacheSize) {
        this(context, pid, cacheSize, IMPRESSION_TYPE_NATIVE);
    }

    public PkxNative(Context context, int pid, int cacheSize, String iType) {
        mContext = context;
        mPid = pid;
        impressionType = iType;
        // The lookup goes through the application context, and the cacheSize argument has no
        // effect if a controller for this pid was already created.
        controller = (RequestController) PullRequestController.getInstance(context.getApplicationContext()).getPullController(mPid, cacheSize);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setPkxCarpListener(PkxListener adListener) {
        mAdListener = adListener;
    }

    public void fill() {
        // The preference reset runs before the id check, so it happens even when the fill is then
        // rejected.
        SharedPrefsUtils.getInstance(mContext).resetFillNormal();
        // Only ids in the license manager's sid set may fill. For any other id, a fill-end stat
        // with "902" is reported and MISSING_PROPERTIES goes through the same callback, so the
        // listener sees it like any other error.
        boolean isContainsSid = ToughLicenseManager.getInstance(mContext).getSids().contains(mPid);
        if (!isContainsSid) {
            ToolStatsHelper.reportInterstitialFillEnd(mContext, mPid, "902");
            callback.onError(CarpError.MISSING_PROPERTIES);
            return;
        }
        // The listener is set on every call because the controller can be shared with other
        // instances for the same pid, so the latest caller of fill or load receives the results.
        controller.setListener(callback);
        controller.fill();
    }

    public int getTotal() {
        return controller.getTotal();
    }

    public Native getCache() {
        return controller.getCache();
    }

    public Native getCacheForSpecifiedChannel(String channelOrder) {
       return controller.getCacheForSpecifiedChannel(channelOrder);
    }

    /**
     * Does nothing until a result has arrived. Any previously bound view is unregistered first so
     * the item is never attached to two views, and binding marks the item as shown.
     */
    public void registerViewForInteraction(View view) {
        if (isAdLoaded()) {
            if (mView != null) {
                unregisterView();
            }
            mView = view;
            mData.registerViewForInteraction(view);
            mAdHasShown = true;
        }
    }

    public void registerViewForInteraction(View view, List<View> images) {
        if (isAdLoaded()) {
            if (mView != null) {
                unregisterView();
            }
            mView = view;
            mData.registerViewForInteraction(view, images);
            mAdHasShown = true;
        }
    }

    public boolean isAdLoaded() {
        return mData != null;
    }

    public void unregisterView() {
        if (isAdLoaded()) {
            mData.unregisterView();
        }
    }

    @Override
    public void load() {
        // Returns silently, with no listener callback, when canGameAdShow is false.
        if(!SharedPrefsUtils.getInstance(mContext).canGameAdShow()){
            return;
        }
        // When isLoadNormal is false, LOAD_TOO_FREQUENTLY is reported instead of loading. After a
        // permitted load starts, the flag is reset through resetLoadNormal.
        boolean isEnable = SharedPrefsUtils.getInstance(mContext).isLoadNormal();
        if (isEnable) {
            controller.setListener(callback);
            controller.load();
            SharedPrefsUtils.getInstance(mContext).resetLoadNormal();
        } else {
            callback.onError(CarpError.LOAD_TOO_FREQUENTLY);
        }
    }

    /**
     * Passes controller events on to mAdListener. onLoaded and onError move to the main thread by
     * checking whether the current thread is named "main" and posting otherwise. onDismissed,
     * onDisplayed and onClick call the listener on whatever thread they arrive on.
     */
    private PkxDataCallBack callback = new PkxDataCallBack() {

        @Override
        public void onLoaded(Native data) {
            // The previous item's view binding is released before it is replaced, so the old view
            // stops acting for it.
            if (mData != null) {
                mData.unregisterView();
            }
            mData = data;
            mAdHasShown = false;
            if (mAdListener != null) {
                String threadName = Thread.currentThread().getName();
                if ("main".equals(threadName)) {
                    mAdListener.onLoaded(PkxNative.this);
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener can be set to null between
                            // posting and running.
                            if (mAdListener != null) {
                                mAdListener.onLoaded(PkxNative.this);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final CarpError carpError) {
            if (mAdListener != null) {
                String threadName = Thread.currentThread().getName();
                if ("main".equals(threadName)) {
                    mAdListener.onError(PkxNative.this, carpError);
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdListener != null) {
                                mAdListener.onError(PkxNative.this, carpError);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDismissed() {
            if (mAdListener != null) {
                mAdListener.onDismissed(PkxNative.this);
            }
        }

        @Override
        public void onDisplayed() {
            if (mAdListener != null) {
                mAdListener.onDisplayed(PkxNative.this);
            }
        }

        @Override
        public void onClick() {
            if (mAdListener != null) {
                mAdListener.onClick(PkxNative.this);
            }
        }
    };

    @Override
    public void destroy() {
        // Posted runnables are removed so no listener call arrives after destroy. The shared
        // controller's listener is cleared after the controller is destroyed.
        if (isAdLoaded()) {
            mData.destroy();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        controller.destroy();
        controller.setListener(null);
    }

    public void clearCache() {
        controller.clearCache();
    }

    public String getTitle() {
        return isAdLoaded() ? mData.getAdTitle() : null;
    }

    public String getShortDesc() {
        return isAdLoaded() ? mData.getAdBody() : null;
    }

    public String getIconUrl() {
        return isAdLoaded() ? mData.getAdIconUrl() : null;
    }

    public String getImageUrl() {
        return isAdLoaded() ? mData.getAdCoverImageUrl() : null;
    }

    /**
     * Returns 4.5 rather than 0 when nothing is loaded.
     */
    public float getRatings() {
        return isAdLoaded() ? mData.getAdStarRating() : 4.5f;
    }

    public String getCallToAction() {
        return isAdLoaded() ? mData.getAdCallToAction() : null;
    }

    /**
     * Returns -1 when nothing is loaded.
     */
    public int getAdChannelType() {
        return isAdLoaded() ? mData.getAdChannelType() : -1;
    }

    public Native getRealSource() {
        return isAdLoaded() ? mData : null;
    }

    /**
     * Matches getRealSource in effect, since isAdLoaded is only a null check on mData; both return
     * null when nothing is loaded.
     */
    public Native getDuData() {
        return mData;
    }

    public String getSource() {
        return isAdLoaded() ? mData.getAdSource() : null;
    }

    public int getAdmobADType(){
        return isAdLoaded()?mData.getAdmobAdType():-1;
    }

    /**
     * Reads mData without the isAdLoaded check used by the other getters.
     */
    public View getCardView() {
        return mData.getCardView();
    }

    public String getBrand() {
        return isAdLoaded() ? mData.getBrand() : null;
    }

    /**
     * Normalizes impressionType. For example, constructing with "interstitial" returns
     * "interstitial", while null or an unlisted value such as "banner" returns "".
     */
    public String getImpressionType() {
        if(TextUtils.equals(impressionType,PkxNative.IMPRESSION_TYPE_INTERSTITIAL)) return PkxNative.IMPRESSION_TYPE_INTERSTITIAL;
        if(TextUtils.equals(impressionType,PkxNative.IMPRESSION_TYPE_INTERSTITIAL_SCREEN)) return PkxNative.IMPRESSION_TYPE_INTERSTITIAL_SCREEN;
        if(TextUtils.equals(impressionType,PkxNative.IMPRESSION_TYPE_OFFERWALL)) return PkxNative.IMPRESSION_TYPE_OFFERWALL;
        if(TextUtils.equals(impressionType,PkxNative.IMPRESSION_TYPE_NATIVE)) return PkxNative.IMPRESSION_TYPE_NATIVE;
        return "";
    }

    public boolean hasShown() {
        return mAdHasShown;
    }
}
