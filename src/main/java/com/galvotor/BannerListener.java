package com.galvotor;

/**
 * Banner callbacks: loaded, clicked, and failed with a message.
 */
public interface BannerListener {

    void onLoaded();

    void onClick();

    void onError(String msg);
}
