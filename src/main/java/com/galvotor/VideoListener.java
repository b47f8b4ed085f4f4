package com.galvotor;

/**
 * Rewarded video callbacks, from playable through start, click, completion and close.
 */
public interface VideoListener {

    void onStart();

    void onEnd();

    void onClick();

    void onCompleted();

    void onError(CarpError carpError);

    void onClose();

    void onPlayable();
}
