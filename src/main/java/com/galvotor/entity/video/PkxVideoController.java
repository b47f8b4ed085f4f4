/*
 * Holds a log id, a video URL and a key time in milliseconds; toString joins the id and URL with a
 * fixed divider and leaves the key time out.
 */
package com.galvotor.entity.video;

public class PkxVideoController {

    private static final String DIVIDER = "$$%";

    private final String logId; // pkxlog id
    private final String videoUrl;
    private final int keyMillis; // 关键帧

    public PkxVideoController(String logId, String videoUrl, int keyMillis) {
        this.logId = logId;
        this.videoUrl = videoUrl;
        this.keyMillis = keyMillis;
    }

    @Override
    public String toString() {
        return logId + DIVIDER + videoUrl;
    }

    public int getKeyMillis() {
        return keyMillis;
    }
}
