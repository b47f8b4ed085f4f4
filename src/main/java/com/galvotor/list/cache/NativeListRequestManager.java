/*
 * Implements the request contract by splitting calls between two helpers built from the same
 * context, pid and count: loading and listener registration go to a PkxNativeManager, while
 * destroy and clearCache go to a NativeListRequestManagerProxy.
 */
package com.galvotor.list.cache;

import android.content.Context;

import com.galvotor.list.ListArrivalListener;
import com.galvotor.list.PkxNativeManager;

public class NativeListRequestManager implements NativeListRequest {

    /**
     * Receives only teardown and cache clearing here; it is never asked to load.
     */
    private NativeListRequest mProxyManager;
    private PkxNativeManager mListManager;
    public NativeListRequestManager(Context context, int pid, int count) {
        mProxyManager = new NativeListRequestManagerProxy(context, pid, count);
        mListManager =  new PkxNativeManager(context, pid, count);
    }

    @Override
    public void loadList() {
        mListManager.load();
    }

    @Override
    public void fillList() {

    }

    @Override
    public void setListener(ListArrivalListener listener) {
        mListManager.setListener(listener);
    }

    @Override
    public void destroy() {
        mProxyManager.destroy();
    }

    @Override
    public void clearCache() {
        mProxyManager.clearCache();
    }
}
