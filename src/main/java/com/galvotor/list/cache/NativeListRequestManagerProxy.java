/*
 * Lets list callers use one object for two jobs. Loading and the listener go to a
 * PkxNativeManager. fill, clearCache and destroy go straight to the pid's controller.
 */
package com.galvotor.list.cache;

import android.content.Context;

import com.galvotor.PullRequestController;
import com.galvotor.RequestController;
import com.galvotor.list.ListArrivalListener;
import com.galvotor.list.PkxNativeManager;

/**
 * NativeListRequest over the pid's shared controller: lists come from a PkxNativeManager, while
 * fill, clearCache and destroy act on the controller itself.
 */
public class NativeListRequestManagerProxy implements NativeListRequest {

    private final RequestController mController;
    private final PkxNativeManager mListManager;

    public NativeListRequestManagerProxy(Context context, int pid, int count) {
        mListManager = new PkxNativeManager(context, pid, count);
        // Fetched with the raw count, while PkxNativeManager raises a count below 1 to 1 before
        // asking for the same pid.
        mController = (RequestController) PullRequestController.getInstance(context).getPullController(pid, count);
    }

    @Override
    public void loadList() {
        mListManager.load();
    }

    @Override
    public void fillList() {
        mController.fill();
    }

    @Override
    public void setListener(ListArrivalListener listener) {
        mListManager.setListener(listener);
    }

    @Override
    public void destroy() {
        // The manager goes first: it drops its listener and any pending main-thread posts. The
        // controller is destroyed after that, so a list that was already posted never reaches the
        // caller.
        mListManager.destroy();
        mController.destroy();
    }

    @Override
    public void clearCache() {
        // Empties only the controller's cache; the manager keeps no cache of its own.
        mController.clearCache();
    }
}
