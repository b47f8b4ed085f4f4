/*
 * Tops up ad caches for an ordered list of channel names, using a shared map from channel name to
 * loader. fill walks the channels in order, leaves loaders that already hold valid items,
 * refreshes empty ones with the shared callback, and reports an outcome code. The channel list can
 * be replaced at any time, and readers iterate over a copy so that a concurrent updateChannels
 * does not disturb them. A separate atomic counter starts at the initial channel count and moves
 * only when callers change it.
 */
package com.galvotor.stump;

import android.content.Context;

import com.galvotor.FruitCallBack;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.stats.ToolStatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncFillChannel {

    private static final String TAG = SyncFillChannel.class.getSimpleName();

    private List<String> mChannels = Collections.synchronizedList(new ArrayList<String>());
    private ConcurrentHashMap<String, StumpFruit<Native>> mChannelMap;
    private FruitCallBack mFruitCallBack;
    /**
     * Starts at the constructor's channel count; updateChannels does not reset it.
     */
    private AtomicInteger mCount = new AtomicInteger(0);

    public SyncFillChannel(List<String> channels, ConcurrentHashMap<String, StumpFruit<Native>> channelMap,
                           FruitCallBack fruitCallBack) {
        synchronized (mChannels) {
            mChannels.clear();
            mChannels.addAll(channels);
        }
        this.mChannelMap = channelMap;
        this.mFruitCallBack = fruitCallBack;
        this.setSize(channels.size());
    }

    public void updateChannels(List<String> channelName) {
        synchronized (mChannels) {
            mChannels.clear();
            mChannels.addAll(channelName);
        }
    }

    public int incrementAndGet() { return mCount.incrementAndGet(); }

    public int decrementAndGet() { return mCount.decrementAndGet(); }

    private void setSize(int size) {
        mCount.set(size);
    }

    /**
     * Whether any channel, up to the first unknown one, has a cached Ad.
     */
    public boolean hasCachedAd() {
        // A snapshot copy is iterated, so updateChannels cannot change the list in the middle of
        // the loop.
        Iterator<String> iterator = new ArrayList<>(mChannels).iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            StumpFruit<Native> loader = mChannelMap.get(channel);
            if (loader == null) {
                return false;
            }
            int validCount = loader.getValidCount();
            if (validCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first channel without a loader. It reports 904 when every channel had valid
     * items and 908 when at least one refresh started. For example, with channels [a, b, c], where
     * a has 2 valid items, b has 0 and c has no loader: b is refreshed, the loop breaks at c, and
     * only 908 is reported. If the very first channel has no loader, neither code is sent.
     */
    public void fill(Context context, int sid) {
        if (null == mChannels || null == mChannelMap) {
            LogHelper.d(TAG, "########## fill(), (null == mChannels || null == mChannelMap).");
            ToolStatsHelper.reportInterstitialFillEnd(context, sid, "903_");
            return;
        }
        // An empty channel list is reported with code 903, and nothing is refreshed.
        if (mChannels.size() == 0) {
            LogHelper.d(TAG, "########## fill(), (this.mChannels.size() == 0).");
            ToolStatsHelper.reportInterstitialFillEnd(context, sid, "903");
            return;
        }

        boolean isCacheFull = true;
        boolean isFill = false;

        Iterator<String> iterator = new ArrayList<>(mChannels).iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            StumpFruit<Native> loader = mChannelMap.get(channel);
            if (loader == null) {
                isCacheFull = false;
                break;
            }
            int validCount = loader.getValidCount();
            if (validCount > 0) {
                continue;
            } else {
                isCacheFull = false;
                isFill = true;
                loader.setCurrentAction(true);
                loader.setChannelCallBack(mFruitCallBack);
                loader.refresh();
            }
        }

        if (isCacheFull) {
            ToolStatsHelper.reportInterstitialFillEnd(context, sid, "904");
        }

        if(isFill) {
            ToolStatsHelper.reportInterstitialFillEnd(context, sid, "908");
        }
    }
}
