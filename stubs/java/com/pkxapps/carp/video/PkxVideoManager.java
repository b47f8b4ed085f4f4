// Stand-in for the Pkx video ad SDK (not served by any registry): hands out one PkxVideo per slot id.
package com.pkxapps.carp.video;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PkxVideoManager {
    private static final Map<Integer, PkxVideo> sVideos = new HashMap<>();

    public static synchronized PkxVideo getVideo(Context context, int sid) {
        PkxVideo video = sVideos.get(sid);
        if (video == null) {
            video = new PkxVideo(context.getApplicationContext(), sid);
            sVideos.put(sid, video);
        }
        return video;
    }
}
