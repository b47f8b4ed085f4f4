/*
 * A FrameLayout that hosts a single native ad view taken from a PkxNative built for one placement
 * id. setPlacementIdAndLoad creates and fills that source once, and load() requests an ad after a
 * network check. The adListener callbacks forward errors and clicks to the BannerListener. When
 * the loaded source is a BuBWrapper whose real data is a View, onBuBLoaded swaps that view in and
 * fixes the size. The next dispatchDraw then registers it for interaction, once per load, using
 * the isLoaded/isShowed pair; destroy releases the source and resets that state.
 */
package com.galvotor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galvotor.bub.BuBWrapper;
import com.galvotor.entity.strategy.Native;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;

public class BannerView extends FrameLayout {
    private static final String TAG = BannerView.class.getSimpleName();

    private Context mContext;

    /**
     * 0 means no placement is assigned yet; only the first positive id is accepted.
     */
    private int pid = 0;
    private PkxNative mNative;
    /**
     * Passed to the PkxNative constructor in init; defaults to 1.
     */
    private int cachedAdCount = 1;

    /**
     * Null until a banner loads or getSize is called, and null again after destroy; the width and
     * height getters return 0 while it is null.
     */
    private Size size;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Super constructor
    public BannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Set pid.
     */

    public void setPlacementIdAndLoad(int pid) {
        setPlacementIdAndLoad(pid, 1);
    }

    /**
     * Only the first call with a positive pid has an effect. For example, after
     * setPlacementIdAndLoad(5), a later call with 7 is ignored because this.pid is already 5, and
     * calls with 0 or negative ids are always ignored.
     */
    public void setPlacementIdAndLoad(int pid, int cachedAdCount) {
        if (this.pid <= 0 && pid > 0) {
            this.pid = pid;
            this.cachedAdCount = cachedAdCount;
            init();
        }
    }

    /**
     * Lazily builds a Size from null when no banner has set one, so callers never receive null
     * here.
     */
    public Size getSize() {
        if (size == null) {
            size = new Size(null);
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only logs the requested dimensions; the actual measuring is left to FrameLayout.
        int widthRequire = MeasureSpec.getSize(widthMeasureSpec);
        int heightRequire = MeasureSpec.getSize(heightMeasureSpec);
        LogHelper.d(TAG, "w:" + widthRequire + ", h:" + heightRequire);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * isLoaded marks a freshly added ad view waiting for its first draw; isShowed marks that it
     * has already been registered.
     */
    private boolean isShowed;
    private boolean isLoaded;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        LogHelper.d(TAG, "dispatchDraw: show-> " + isShowed + ", load-> " + isLoaded);
        // Registration waits for drawing so the ad view is attached and laid out. Clearing
        // isLoaded stops later redraws from registering again until onBuBLoaded supplies a new
        // view.
        if (mNative != null && isLoaded && !isShowed) {
            mNative.registerViewForInteraction(this);
            isShowed = true;
            isLoaded = false;
        }
    }

    private BannerListener bannerListener = null;

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Needs pid and cachedAdCount already set. The listener is attached before fill so any
     * callback triggered by fill reaches adListener.
     */
    private void init() {
        mNative = new PkxNative(mContext, this.pid, cachedAdCount);
        mNative.setPkxCarpListener(adListener);
        mNative.fill();
    }

    public void load() {
        // With no network, the error is passed to the listener and network stats are reported,
        // both only if a listener is set, and no load is attempted.
        if (!Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "network error!");
            if (bannerListener != null) {
                bannerListener.onError(CarpError.NETWORK_ZC_ERROR.getErrorMessage());
                ToolStatsHelper.reportNetworkErr(mContext, pid);
            }
            return;
        }
        // mNative is null before a valid placement id is set and after destroy, so load does
        // nothing then.
        if (mNative != null) {
            mNative.load();
        }
    }

    /**
     * After destroy, setPlacementIdAndLoad cannot rebuild mNative because pid stays positive.
     */
    public void destroy() {
        if (mNative != null) {
            mNative.destroy();
            mNative = null;
        }
        bannerListener = null;
        size = null;
        isLoaded = false;
        isShowed = false;
        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBannerWidth() {
        if (size != null) {
            return size.getWidthInPixels(mContext);
        }
        return 0;
    }

    public int getBannerHeight() {
        if (size != null) {
            return size.getHeightInPixels(mContext);
        }
        return 0;
    }

    // ***************************  PkxListener    **********************************************

    private PkxListener adListener = new PkxListener() {

        @Override
        public void onError(PkxNative pkxNative, CarpError carpError) {
            LogHelper.d(TAG, "onError, carpError code: " + carpError.getErrorCode() + ", errorMessage: " + carpError.getErrorMessage());
            if (bannerListener != null) {
                bannerListener.onError(carpError.getErrorMessage());
            }
        }

        @Override
        public void onLoaded(PkxNative pkxNative) {
            // Only BuBWrapper sources are rendered; other source types are logged and otherwise
            // ignored.
            if (pkxNative == null) {
                return;
            }

            Native anyNative = pkxNative.getRealSource();
            if (anyNative == null) {
                return;
            }

            LogHelper.d(TAG, "onLoaded: " + anyNative.getAdChannelType());
            if (anyNative instanceof BuBWrapper) {
                onBuBLoaded(anyNative);
            }
        }

        @Override
        public void onClick(PkxNative pkxNative) {
            LogHelper.d(TAG, "onClick");
            if (bannerListener != null) {
                bannerListener.onClick();
            }
        }
    };


    /**
     * Returns early when the real data is not a View. Otherwise it sets isLoaded before swapping
     * views and resets isShowed, so the draw that follows requestLayout registers the new view.
     */
    private void onBuBLoaded(Native nativeAd) {
        Object realData = nativeAd.getRealData();
        if (!(realData instanceof View)) {
            return;
        }
        isLoaded = true;
        View realAdView = (View) realData;
        removeAllViews();
        isShowed = false;
        LogHelper.d(TAG, "reset show: " + isShowed);

        /** 宽未自适应，默认300dp*/
        LogHelper.d(TAG, "width : " + realAdView.getWidth() + ", height : " + realAdView.getHeight());
        // Size is fixed at 300 by 50 passed through Utils.dip2px, whatever the real view reports,
        // and the width and height getters read it.
        size = new Size(Utils.dip2px(Utils.getContext(), 300), Utils.dip2px(Utils.getContext(), 50));

        addView(realAdView);
        requestLayout();

        if (bannerListener != null) {
            bannerListener.onLoaded();
        }
        setBackgroundColor(Color.BLACK);
    }


}
