package com.galvotor.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvotor.CarpError;
import com.galvotor.PkxDataCallBack;
import com.galvotor.PullRequestController;
import com.galvotor.RequestController;
import com.galvotor.entity.strategy.Native;
import com.galvotor.stump.ToughLicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads up to count Native ads of one pid through the pid's shared controller and hands them to
 * the ListArrivalListener as one list, on the main thread.
 */
public class PkxNativeManager {

    private final Context mContext;
    private final int mPid;
    private final int mCount;
    private final RequestController mController;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile ListArrivalListener mListener;

    /**
     * A count below 1 counts as 1. Like PkxNative, only the first user of a pid sets the
     * controller's cache size.
     */
    public PkxNativeManager(Context context, int pid, int count) {
        mContext = context.getApplicationContext();
        mPid = pid;
        mCount = Math.max(count, 1);
        mController = (RequestController) PullRequestController.getInstance(mContext).getPullController(pid, mCount);
    }

    public void setListener(ListArrivalListener listener) {
        mListener = listener;
    }

    /**
     * Cached ads are delivered at once and the caches are refilled; with none cached the controller
     * loads one ad, and the list is topped up from the caches. A pid outside the configured sids
     * gets MISSING_PROPERTIES.
     */
    public void load() {
        if (!ToughLicenseManager.getInstance(mContext).getSids().contains(mPid)) {
            deliverError(CarpError.MISSING_PROPERTIES);
            return;
        }
        List<Native> list = takeCached(new ArrayList<Native>());
        if (!list.isEmpty()) {
            deliver(list);
            mController.fill();
            return;
        }
        mController.setListener(mCallback);
        mController.load();
    }

    public void destroy() {
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private List<Native> takeCached(List<Native> list) {
        while (list.size() < mCount) {
            Native ad = mController.getCache();
            if (ad == null) {
                break;
            }
            list.add(ad);
        }
        return list;
    }

    private final PkxDataCallBack mCallback = new PkxDataCallBack() {
        @Override
        public void onLoaded(Native nativeAd) {
            List<Native> list = new ArrayList<>();
            list.add(nativeAd);
            deliver(takeCached(list));
            mController.fill();
        }

        @Override
        public void onError(CarpError error) {
            deliverError(error);
        }

        @Override
        public void onClick() {
        }
    };

    private void deliver(final List<Native> list) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ListArrivalListener listener = mListener;
                if (listener != null) {
                    listener.onLoaded(list);
                }
            }
        });
    }

    private void deliverError(final CarpError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ListArrivalListener listener = mListener;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
