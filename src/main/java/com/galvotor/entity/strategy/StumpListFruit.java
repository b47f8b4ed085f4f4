/*
 * Extends the cached-source base for list-style sources, adding a ListArrivalListener set through
 * setListener, the public fields isNeedWait and which, and channel constants 1 and 2.
 */
package com.galvotor.entity.strategy;

import android.content.Context;

import com.galvotor.list.ListArrivalListener;

public abstract class StumpListFruit<T> extends StumpFruit<T> {

    public static final int CHANNEL_FB = 1;
    public static final int CHANNEL_DL = 2;

    public boolean isNeedWait;
    public int which;

    public StumpListFruit(Context context, int sid, long wt) {
        super(context, sid, wt);
    }

    protected ListArrivalListener mArrivalListener;

    public void setListener(ListArrivalListener arrivalListener) {
        mArrivalListener = arrivalListener;
    }

}
