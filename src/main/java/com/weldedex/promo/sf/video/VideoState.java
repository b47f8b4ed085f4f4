/*
 * Lists the playback states a video player moves through.
 */
package com.weldedex.promo.sf.video;

public enum VideoState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    BUFFERING,
    PLAYBACK_COMPLETED,
    ERROR
}
