/*
 * Base for an ad source that caches loaded items of type T. Subclasses implement refresh, poll and
 * cache sizing, while this class holds the shared status flags, the sid, context, wait time and
 * two listeners. Its mDataCallback forwards item events (error, click, display, dismiss) to the
 * PithNativeCallback, passing this source as the channel.
 */
package com.galvotor.entity.strategy;

import android.content.Context;

import com.galvotor.CarpError;
import com.galvotor.FruitCallBack;
import com.galvotor.PkxDataCallBack;
import com.galvotor.stump.Utils;

public abstract class StumpFruit<T> {

    /**
     * These flags are volatile, so writes made on another thread, such as the handler thread of
     * GdtIntersitialManager, are seen by readers on other threads.
     */
    public volatile boolean isRequested;

    //当前是否正在刷新数据
    public volatile boolean isRefreshing;

    public volatile boolean isError;

    protected int mSID; // 当前需求Mope对象ID
    protected Context mContext;

    /**
     * 回调函数广告点击事件
     */
    protected PithNativeCallback mPithNativeCallback;

    /**
     * 回调函数掉吧加载成功
     */
    protected FruitCallBack mFruitCallBack;

    //当前是单刷还是双刷
    protected boolean mCurrentAction;

    /**
     * 当前渠道缓存多久
     */
    protected long wt;

    public void setCurrentAction(boolean curAction) {
        mCurrentAction = curAction;
    }

    public boolean getCurrentAction() {
        return mCurrentAction;
    }

    public long getWaitTime() {
        return wt;
    }

    public void setWaitTime(long time) {
        wt = time;
    }


    /**
     * wt is the per-source wait time; GdtIntersitialManager uses it as the load timeout delay in
     * milliseconds.
     */
    public StumpFruit(Context context, int sid, long wt) {
        this.wt = wt;
        mContext = context;
        mSID = sid;

        Utils.checkSid(sid);
    }

    public void setPkxCallBack(PithNativeCallback callback) {
        mPithNativeCallback = callback;
    }

    public void setChannelCallBack(FruitCallBack callBack) {
        mFruitCallBack = callBack;
    }

    protected PkxDataCallBack mDataCallback = new PkxDataCallBack() {
        @Override
        public void onLoaded(Native nativeAd) {

        }

        @Override
        public void onError(CarpError error) {
            // Errors reach the listener only when mCurrentAction is true; the other events are
            // forwarded whenever a listener is set.
            if (mPithNativeCallback != null && mCurrentAction) {
                mPithNativeCallback.onAdError(StumpFruit.this, error);
            }
        }

        @Override
        public void onClick() {
            if (mPithNativeCallback != null) {
                mPithNativeCallback.onAdClick(StumpFruit.this);
            }
        }

        @Override
        public void onDismissed() {
            if (mPithNativeCallback != null) {
                mPithNativeCallback.onAdDismissed(StumpFruit.this);
            }
        }

        @Override
        public void onDisplayed() {
            if (mPithNativeCallback != null) {
                mPithNativeCallback.onAdDisplayed(StumpFruit.this);
            }
        }
    };

    /**
     * 逻辑请自行处理刷新逻辑
     */
    abstract public void refresh();

    /**
     * 逻辑请自行处理消耗逻辑
     */
    abstract public T poll();

    abstract public int getValidCount();

    abstract public int getCacheSize();

    abstract public void updateCacheSizeAndWt(int cacheSize);

    abstract public void clearCache();

    /**
     * Does nothing by default; a subclass holding resources overrides it.
     */
    public void onDestroy() {
    }
}
