/*
 * Tracks load progress across channels ranked by list order, with index 0 as the highest.
 * mChannels holds the ranking and can be replaced; mSet holds the channels marked through add and
 * unmarked through remove or clear. isRefresh combines the two: a channel qualifies once every
 * channel ranked above it has been marked. getHighChannelSet and getLowChannelSet split the
 * ranking around a given channel.
 */
package com.galvotor.stump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SyncLoadChannel {

    private Set<String> mSet = Collections.synchronizedSet(new HashSet<String>());
    private List<String> mChannels = Collections.synchronizedList(new ArrayList<String>());

    public SyncLoadChannel(List<String> channels) {
        synchronized (mChannels) {
            mChannels.clear();
            mChannels.addAll(channels);
        }
    }

    public void updateChannels(List<String> channelName) {
        synchronized (mChannels) {
            mChannels.clear();
            mChannels.addAll(channelName);
        }
    }

    /**
     * Null is ignored, and marking a channel that is already marked leaves the set unchanged.
     */
    public void add(String channel) {
        if(channel == null) {
            return;
        }
        if(!mSet.contains(channel)) {
            synchronized (mSet) {
                mSet.add(channel);
            }
        }
    }

    public void clear() {
        synchronized (mSet) {
            mSet.clear();
        }
    }

    public void remove(String channel) {
        if(channel != null && mSet.contains(channel)) {
            synchronized (mSet) {
                mSet.remove(channel);
            }
        }
    }

    /**
     * True only for an exact match with index 0; an empty ranking or a null channel gives false.
     */
    public boolean isFirstChannel(String channel) {
        if(mChannels.size() == 0 || channel == null) {
            return false;
        }
        String channelName = mChannels.get(0);
        if(channel.equals(channelName)) {
            return true;
        }
        return false;
    }

    public boolean contains(String channel) {
        if(channel == null) {
            return false;
        }
        return mSet.contains(channel);
    }

    /**
     * Uses no instance state. True when every element of channelSet is in highSet, so an empty
     * channelSet gives true. The size check is only a shortcut.
     */
    public boolean contains(Set<String> highSet, Set<String> channelSet) {
        if(null == highSet || channelSet == null) {
            return false;
        }
        if(highSet.size() < channelSet.size()) {
            return false;
        }
        Iterator<String> iterator = channelSet.iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            if(!highSet.contains(channel)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the non-null channels ranked above the given one, stopping at its first occurrence.
     * For [a, b, c] and c it returns {a, b}; for a, or for a channel not in the list, it returns
     * an empty set. The list is locked while iterating because a synchronized list needs manual
     * locking for iteration.
     */
    public Set<String> getHighChannelSet(String channel) {
        Set<String> channelSet = new HashSet<>();

        if(mChannels.size() == 0 || channel == null) {
            return channelSet;
        }
        if(!mChannels.contains(channel)) {
            return channelSet;
        }
        synchronized (mChannels) {
            Iterator<String> iterator = mChannels.iterator();
            while (iterator.hasNext()) {
                String ch = iterator.next();
                if(ch == null) {
                    continue;
                }
                if(channel.equals(ch)) {
                    break;
                }
                channelSet.add(ch);
            }
        }
        return channelSet;
    }

    /**
     * With ranking [a, b, c] and marked set {a}: b gives true because its higher set {a} is all
     * marked, and c gives false because b is unmarked. a always gives false as the first channel,
     * and unknown channels give false.
     */
    public boolean isRefresh(String channel) {
        if(mChannels.size() == 0 || channel == null) {
            return false;
        }
        if(isFirstChannel(channel)) {
            return false;
        }
        if(!mChannels.contains(channel)) {
            return false;
        }
        Set<String> highSet = getHighChannelSet(channel);
        boolean hasRefresh = mSet.containsAll(highSet);
        return hasRefresh;
    }

    /**
     * Collects the non-null channels after the first occurrence of the given one, skipping any
     * later repeats of it. For [a, b, c] and a it returns {b, c}; for c, or for an unknown
     * channel, it returns an empty set.
     */
    public Set<String> getLowChannelSet(String channel) {
        Set<String> channelSet = new HashSet<>();

        if(mChannels.size() == 0 || channel == null) {
            return channelSet;
        }
        if(!mChannels.contains(channel)) {
            return channelSet;
        }
        boolean status = false;
        synchronized (mChannels) {
            Iterator<String> iterator = mChannels.iterator();
            while (iterator.hasNext()) {
                String ch = iterator.next();
                if(ch == null) {
                    continue;
                }
                if(channel.equals(ch)) {
                    status = true;
                    continue;
                }
                if(status) {
                    channelSet.add(ch);
                }
            }
        }
        return channelSet;
    }

}
