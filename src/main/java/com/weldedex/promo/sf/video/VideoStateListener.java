/*
 * Receives a player's seek results and state transitions.
 */
package com.weldedex.promo.sf.video;

public interface VideoStateListener {

    void onSeekComplete(int newPosition, int curPosition);

    void onStateChange(VideoState oldState, VideoState newState);
}
