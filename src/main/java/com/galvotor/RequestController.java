package com.galvotor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.PithNativeCallback;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stump.FruitFactory;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.SyncFillChannel;
import com.galvotor.stump.SyncLoadChannel;
import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the channels of one pid. fill() only refreshes empty channel caches. load() hands one ad
 * to the listener: a cached one at once, else the channels are refreshed and an ad is taken from a
 * channel once every channel above it in the priority order has failed, or the best cached one
 * when the summed wait time runs out.
 */
public class RequestController implements IPkxController, FruitCallBack {

    private static final String TAG = RequestController.class.getSimpleName();

    /** Used when the channels' summed wait time is 0. */
    private static final long DEFAULT_LOAD_TIMEOUT = 6000;

    private final Context mContext;
    private final int mPid;
    private final int mCacheSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ConcurrentHashMap<String, StumpFruit<Native>> mChannelMap = new ConcurrentHashMap<>();
    /** Channel names in priority order, only those with a loader. */
    private volatile List<String> mChannels = new ArrayList<>();
    private String[] mRawPriority;
    private long mTotalWT;
    private final SyncFillChannel mFillChannel;
    private final SyncLoadChannel mLoadChannel;

    private volatile PkxDataCallBack mListener;
    private boolean mLoading;

    public RequestController(Context context, int pid, int size) {
        mContext = context;
        mPid = pid;
        mCacheSize = size;
        buildChannels(readPriority());
        mFillChannel = new SyncFillChannel(mChannels, mChannelMap, this);
        mLoadChannel = new SyncLoadChannel(mChannels);
    }

    /**
     * The strategy's stored priority, e.g. "bufv#gdtis", else the placement's defPri; without
     * either, every supported channel, which FruitFactory narrows by the pid's type.
     */
    private String[] readPriority() {
        String stored = SharedPrefsUtils.getInstance(mContext).getPriority(mPid);
        if (TextUtils.isEmpty(stored)) {
            stored = ToughLicenseManager.getInstance(mContext).getDefPriBySid(mPid);
        }
        if (!TextUtils.isEmpty(stored)) {
            return stored.split("#");
        }
        return FruitFactory.supportedChannels;
    }

    /**
     * Loaders already present keep their cache; new names get new loaders, and dropped ones are
     * cleared.
     */
    private void buildChannels(String[] priority) {
        mRawPriority = priority;
        ConcurrentHashMap<String, StumpFruit<Native>> created = new ConcurrentHashMap<>();
        FruitFactory.PriorityBean bean = FruitFactory.createChannels(mContext, mPid, mCacheSize, priority, created);
        String[] order = bean == null ? new String[0] : bean.getPriority();
        mTotalWT = bean == null ? 0 : bean.getTotalWT();

        for (Map.Entry<String, StumpFruit<Native>> entry : mChannelMap.entrySet()) {
            if (!created.containsKey(entry.getKey())) {
                entry.getValue().clearCache();
                entry.getValue().onDestroy();
                mChannelMap.remove(entry.getKey());
            }
        }
        List<String> channels = new ArrayList<>();
        for (String name : order) {
            StumpFruit<Native> loader = mChannelMap.get(name);
            if (loader == null) {
                loader = created.get(name);
                if (loader == null) {
                    // A stable priority may name a channel that has no loader.
                    continue;
                }
                loader.setPkxCallBack(mPithCallback);
                loader.setChannelCallBack(this);
                mChannelMap.put(name, loader);
            }
            loader.updateCacheSizeAndWt(FruitFactory.distributeCacheSizeForChannel(order, mCacheSize, name));
            if (!channels.contains(name)) {
                channels.add(name);
            }
        }
        mChannels = channels;
        LogHelper.d(TAG, "pid " + mPid + " channels " + channels + ", wt " + mTotalWT);
    }

    public void setListener(PkxDataCallBack listener) {
        mListener = listener;
    }

    @Override
    public synchronized void setPriority(String[] priority) {
        if (priority == null || Arrays.equals(priority, mRawPriority)) {
            return;
        }
        buildChannels(priority);
        mFillChannel.updateChannels(mChannels);
        mLoadChannel.updateChannels(mChannels);
        mLoadChannel.clear();
    }

    public void fill() {
        mFillChannel.fill(mContext, mPid);
    }

    public void load() {
        Native ad;
        CarpError error = null;
        synchronized (this) {
            if (mLoading) {
                LogHelper.d(TAG, "load: already loading " + mPid);
                return;
            }
            ad = pollFirst();
            if (ad == null) {
                if (mChannels.isEmpty()) {
                    error = CarpError.NO_CHANNEL_ZC_ERROR;
                } else if (!Utils.checkNetWork(mContext)) {
                    error = CarpError.NETWORK_ZC_ERROR;
                } else {
                    mLoading = true;
                    mLoadChannel.clear();
                    mMainHandler.postDelayed(mTimeout, mTotalWT > 0 ? mTotalWT : DEFAULT_LOAD_TIMEOUT);
                }
            }
        }
        if (ad != null) {
            notifyLoaded(ad);
            return;
        }
        if (error != null) {
            notifyError(error);
            return;
        }
        // A loader that is already refreshing skips this call; its running load still reports here.
        for (String name : mChannels) {
            StumpFruit<Native> loader = mChannelMap.get(name);
            if (loader != null) {
                loader.setChannelCallBack(this);
                loader.refresh();
            }
        }
    }

    public int getTotal() {
        int total = 0;
        for (StumpFruit<Native> loader : mChannelMap.values()) {
            total += loader.getValidCount();
        }
        return total;
    }

    /**
     * The cached ad of the highest-priority channel that has one, or null.
     */
    public Native getCache() {
        return pollFirst();
    }

    public Native getCacheForSpecifiedChannel(String channel) {
        if (channel == null) {
            return null;
        }
        return poll(mChannelMap.get(channel));
    }

    public void clearCache() {
        for (StumpFruit<Native> loader : mChannelMap.values()) {
            loader.clearCache();
        }
    }

    /**
     * Ends a running load without a callback, drops the listener and empties the caches. The
     * loaders stay, so a later fill or load still works.
     */
    @Override
    public void destroy() {
        synchronized (this) {
            finishLoad();
        }
        mListener = null;
        for (StumpFruit<Native> loader : mChannelMap.values()) {
            loader.clearCache();
            loader.onDestroy();
        }
    }

    @Override
    public void loadSuccess(String adType, boolean isAutoLoad) {
        LogHelper.d(TAG, "loadSuccess " + adType + ", auto " + isAutoLoad);
        Native ad;
        synchronized (this) {
            if (!mLoading) {
                return;
            }
            ad = pollReady();
            if (ad != null) {
                finishLoad();
            }
        }
        if (ad != null) {
            notifyLoaded(ad);
        }
    }

    @Override
    public void loadTimeout(String adType, boolean isAutoLoad) {
        loadError(adType, isAutoLoad);
    }

    /**
     * Marks the channel as done. A lower channel that already holds an ad may now be next in line;
     * when every channel is done and none has an ad, the listener gets NO_FILL.
     */
    @Override
    public void loadError(String adType, boolean isAutoLoad) {
        LogHelper.d(TAG, "loadError " + adType + ", auto " + isAutoLoad);
        Native ad;
        boolean allFailed = false;
        synchronized (this) {
            if (!mLoading) {
                return;
            }
            mLoadChannel.add(adType);
            ad = pollReady();
            if (ad == null) {
                allFailed = true;
                for (String name : mChannels) {
                    if (!mLoadChannel.contains(name)) {
                        allFailed = false;
                        break;
                    }
                }
            }
            if (ad != null || allFailed) {
                finishLoad();
            }
        }
        if (ad != null) {
            notifyLoaded(ad);
        } else if (allFailed) {
            notifyError(CarpError.NO_FILL);
        }
    }

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Native ad;
            synchronized (RequestController.this) {
                if (!mLoading) {
                    return;
                }
                finishLoad();
                ad = pollFirst();
            }
            if (ad != null) {
                notifyLoaded(ad);
            } else {
                notifyError(CarpError.TIME_OUT_ZC_ERROR);
            }
        }
    };

    /**
     * Ad events of the loaders' ads reach the listener here.
     */
    private final PithNativeCallback mPithCallback = new PithNativeCallback() {
        @Override
        public void onAdLoaded(Native ad) {
            synchronized (RequestController.this) {
                if (!mLoading) {
                    return;
                }
                finishLoad();
            }
            notifyLoaded(ad);
        }

        @Override
        public void onAdError(StumpFruit channel, CarpError error) {
            LogHelper.d(TAG, "onAdError " + error.getErrorCode() + " " + error.getErrorMessage());
            String name = nameOf(channel);
            if (name != null) {
                loadError(name, true);
            }
        }

        @Override
        public void onAdClick(StumpFruit channel) {
            PkxDataCallBack listener = mListener;
            if (listener != null) {
                listener.onClick();
            }
        }

        @Override
        public void onAdDisplayed(StumpFruit channel) {
            PkxDataCallBack listener = mListener;
            if (listener != null) {
                listener.onDisplayed();
            }
        }

        @Override
        public void onAdDismissed(StumpFruit channel) {
            PkxDataCallBack listener = mListener;
            if (listener != null) {
                listener.onDismissed();
            }
        }
    };

    private String nameOf(StumpFruit channel) {
        for (Map.Entry<String, StumpFruit<Native>> entry : mChannelMap.entrySet()) {
            if (entry.getValue() == channel) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void finishLoad() {
        mLoading = false;
        mMainHandler.removeCallbacks(mTimeout);
        mLoadChannel.clear();
    }

    /**
     * The ad of the first channel, in priority order, that holds one and has only failed channels
     * above it.
     */
    private Native pollReady() {
        for (String name : mChannels) {
            StumpFruit<Native> loader = mChannelMap.get(name);
            if (loader != null && loader.getValidCount() > 0
                    && (mLoadChannel.isFirstChannel(name) || mLoadChannel.isRefresh(name))) {
                Native ad = loader.poll();
                if (ad != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    private Native pollFirst() {
        for (String name : mChannels) {
            Native ad = poll(mChannelMap.get(name));
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    private Native poll(StumpFruit<Native> loader) {
        if (loader == null || loader.getValidCount() == 0) {
            return null;
        }
        return loader.poll();
    }

    private void notifyLoaded(Native ad) {
        PkxDataCallBack listener = mListener;
        if (listener != null) {
            listener.onLoaded(ad);
        }
    }

    private void notifyError(CarpError error) {
        PkxDataCallBack listener = mListener;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
