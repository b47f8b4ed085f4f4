/*
 * Contract for a native list request: load, fill, listener, teardown, cache clearing.
 */
package com.galvotor.list.cache;

import com.galvotor.list.ListArrivalListener;

public interface NativeListRequest {
    void loadList();
    void fillList();
    void setListener(ListArrivalListener listener);
    void destroy();
    void clearCache();
}
