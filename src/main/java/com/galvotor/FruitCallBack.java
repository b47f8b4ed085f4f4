/*
 * Callbacks reporting load success, timeout or error per ad type.
 */
package com.galvotor;

public interface FruitCallBack {
    void loadSuccess(String adType,boolean isAutoLoad);
    void loadTimeout(String adType,boolean isAutoLoad);
    void loadError(String adType,boolean isAutoLoad);
}
