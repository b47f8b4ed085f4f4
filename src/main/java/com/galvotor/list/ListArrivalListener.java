package com.galvotor.list;

import com.galvotor.CarpError;

import java.util.List;

/**
 * Receives a loaded list of Native ads, or the error that ended the load.
 */
public interface ListArrivalListener {

    void onLoaded(List list);

    void onError(CarpError error);
}
