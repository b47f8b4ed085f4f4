/*
 * Keeps one process-wide cache of list requests keyed by pid, creating each request lazily on
 * first lookup and tearing requests down singly or all at once. Every access to the pool is
 * serialized by locking on the pool itself.
 */
package com.galvotor.list.cache;

import android.content.Context;
import android.util.SparseArray;

public class PkxNativeCache {
    private static PkxNativeCache mInstance;
    private SparseArray<NativeListRequest> mCachePool = new SparseArray<>();
    private Context mContext;

    private PkxNativeCache(Context context){
        this.mContext = context;
    }

    public static PkxNativeCache getInstance(Context context){
        if(null == mInstance){
            synchronized (PkxNativeCache.class){
                if(null == mInstance){
                    // Holds the application context, so the singleton does not keep the first
                    // caller's context alive.
                    mInstance = new PkxNativeCache(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * The count only matters on the first call for a pid: getCachePool(3, 5) then getCachePool(3,
     * 10) returns the same request, built with count 5.
     */
    public NativeListRequest getCachePool(int pid, int count){
        synchronized (mCachePool){
            int index = mCachePool.indexOfKey(pid);
            if( !(index<0) ){
                return mCachePool.get(pid);
            }else {
                NativeListRequest adapter =  new NativeListRequestManager(mContext, pid, count);
                mCachePool.put(pid, adapter);
                return adapter;
            }
        }
    }

    public void destroy(){
        synchronized (mCachePool){
            int size = mCachePool.size();
            // Walks indices from last to first, clearing each request's cache before destroying
            // it.
            while (size > 0){
                size --;
                NativeListRequest adapter = mCachePool.valueAt(size);
                adapter.clearCache();
                adapter.destroy();
            }
            mCachePool.clear();
        }
    }

    public void destroy(int pid){
        synchronized (mCachePool){
            int index = mCachePool.indexOfKey(pid);
            // An unknown pid is ignored.
            if (index >= 0) {
                NativeListRequest adapter = mCachePool.valueAt(index);
                adapter.destroy();
                adapter.clearCache();
                mCachePool.remove(pid);
            }
        }
    }
}
