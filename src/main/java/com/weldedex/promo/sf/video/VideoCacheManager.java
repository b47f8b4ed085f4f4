/*
 * Holds the list of promo Data entries fetched for one sid and makes sure the head entry's video
 * is downloaded before reporting a load. refresh starts a network request unless a request or a
 * video download is already running. onSuccess replaces the list and drops entries whose package
 * is installed. It then either enqueues the head entry's video download or, for a non-video entry,
 * reports loaded at once. Download callbacks mark the matching entry's video as loaded and clear
 * videoLoading. getValidData prunes invalid entries from the front and returns the first valid one
 * only if its file or icon is ready.
 */
package com.weldedex.promo.sf.video;

import android.content.Context;
import android.text.TextUtils;

import com.galvotor.CarpError;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.Utils;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.sf.stump.Model;
import com.weldedex.promo.sf.stump.PithListener;
import com.weldedex.promo.xv.DownloadHelper;
import com.weldedex.promo.xv.PromoReportHelper;
import com.weldedex.promo.xv.PromoRequestHelper;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoCacheManager implements ToughRestCallback<Model>, DownloadHelper.DownloadCallback {

    public static final String TAG = VideoCacheManager.class.getSimpleName();
    private Context mContext;
    private int mSid;
    /**
     * Wrapped with Collections.synchronizedList so that single adds, removes and clears from the
     * different callbacks are serialized.
     */
    private List<Data> mDataList = Collections.synchronizedList(new LinkedList<Data>());
    private PithListener mPithListener;
    /**
     * Set by the first progress callback and cleared on completion or error; while it is true,
     * refresh and loadNextVideo start nothing.
     */
    private volatile boolean videoLoading;
    /**
     * True from onStart until onSuccess or onFail, so refresh does not issue a second request in
     * between.
     */
    private boolean requestAdLoading;

    public VideoCacheManager(Context context, int sid, PithListener pithListener) {
        mContext = context;
        mSid = sid;
        mPithListener = pithListener;
    }

    /**
     * Walks from the front and removes invalid entries. The first valid entry decides the result,
     * so a valid video whose file is not on disk yet yields null even if a later entry is ready.
     * Example: for [invalid, video without a file, image], the first entry is removed and the
     * method returns null.
     */
    public Data getValidData() {
        Data data = null;
        Iterator<Data> iterator = mDataList.iterator();
        Data localData;
        String cacheKey;
        File file;
        while (iterator.hasNext()) {
            localData = iterator.next();
            if (!localData.isValid()) {
                iterator.remove();
            } else {
                // Only the first valid entry is considered
                if (localData.isVideo()) {
                    cacheKey = DownloadHelper.getInstance().getCacheKey(localData.getVideoUrl());
                    // An empty cache key skips the file check entirely, which leaves data null for
                    // this entry.
                    if (!TextUtils.isEmpty(cacheKey)) {
                        file = DownloadHelper.getInstance().getCachedFile(cacheKey);
                        if (file.exists()) {
                            data = localData;
                        }

                    }
                } else {
                    if (!TextUtils.isEmpty(localData.getIconUrl())) {
                        data = localData;
                    }
                }
                break;
            }
        }
        return data;
    }

    public void refresh() {
        if (!requestAdLoading && !this.videoLoading) {
            PromoRequestHelper.loadNetAd(mContext, mSid, this);
        }
    }


    @Override
    public void onStart() {
        requestAdLoading = true;
    }

    @Override
    public void onSuccess(int code, Model body) {
        requestAdLoading = false;
        // The new list fully replaces the old one, including any entry whose video was already
        // marked as loaded.
        mDataList.clear();
        mDataList.addAll(body.getAdList());
        if (mDataList.isEmpty()) {
            StatsReportHelper.reportNoDLAd(mContext, mSid);
        } else {

            Iterator<Data> iterator = mDataList.iterator();
            while (iterator.hasNext()) {
                Data data = iterator.next();
                if (Utils.isAppInstalled(mContext, data.getPkg())) {
                    PromoReportHelper.reportIsInstalled(mContext, data);
                    iterator.remove();
                }
            }

            // Only the head entry is acted on here; the rest wait for loadNextVideo. If every
            // entry was removed as installed, no listener callback fires.
            iterator = mDataList.iterator();
            if (iterator.hasNext()) {
                Data next = iterator.next();
                if (next.isVideo()) {
                    // While another download is running, nothing is enqueued and nothing is
                    // reported from this response.
                    if (!this.videoLoading) {
                        DownloadHelper.getInstance().enqueueDownload(next.getVideoUrl(), this);
                    }
                } else {
                    mPithListener.onLoaded();
                }
            }

        }
    }


    @Override
    public void onFail(int code, String err) {
        requestAdLoading = false;
        mPithListener.onError(new CarpError(code, err));
    }

    @Override
    public void onProgress(String videoUrl, int downloadedSize) {
        videoLoading = true;
    }

    @Override
    public void onCompletion(String videoUrl, String fileName, int fileSize, boolean fromCache) {
        LogHelper.d(TAG, "下载视频完成" + videoUrl);
        videoLoading = false;
        Data matched = null;
        Iterator<Data> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Data data = iterator.next();
            // Entries are matched by URL, so when URLs repeat only the first matching entry is
            // marked.
            if (TextUtils.equals(data.getVideoUrl(), videoUrl)) {
                matched = data;
                break;
            }
        }
        if (matched != null) {
            matched.setVideoLoaded(true);
        }
        // onLoaded fires even when no entry matches, for example after a refresh has already
        // replaced the list.
        mPithListener.onLoaded();
    }


    @Override
    public void onError(Object obj) {
        videoLoading = false;
        // Every download failure is reported as INTERNAL_ZC_ERROR; the object passed in is not
        // inspected.
        mPithListener.onError(CarpError.INTERNAL_ZC_ERROR);
    }

    /**
     * Enqueues at most one download, for the first video entry not yet marked loaded. Its callback
     * marks the entry but never notifies mPithListener, so prefetching after a show produces no
     * load or error events.
     */
    public void loadNextVideo() {
        if (videoLoading) {
            return;
        }

        Iterator<Data> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Data data = iterator.next();
            if (data.isVideo() && !data.isVideoLoaded()) {
                DownloadHelper.getInstance().enqueueDownload(data.getVideoUrl(), new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(String videoUrl, int downloadedSize) {
                        videoLoading = true;
                    }

                    @Override
                    public void onCompletion(String videoUrl, String fileName, int fileSize, boolean fromCache) {
                        LogHelper.d(TAG, "下一条视频下载完成");
                        videoLoading = false;
                        Data matched = null;
                        Iterator<Data> iterator = mDataList.iterator();
                        while (iterator.hasNext()) {
                            Data data = iterator.next();
                            if (TextUtils.equals(data.getVideoUrl(), videoUrl)) {
                                matched = data;
                                break;
                            }
                        }
                        if (matched != null) {
                            matched.setVideoLoaded(true);
                        }
                    }

                    @Override
                    public void onError(Object obj) {
                        videoLoading = false;
                    }
                });
                break;
            }
        }
    }
}
