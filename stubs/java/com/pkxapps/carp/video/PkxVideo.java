// Stand-in for the Pkx video ad SDK (not served by any registry): a plain video ad for one slot id, callbacks on the main looper.
package com.pkxapps.carp.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvotor.CarpError;

public class PkxVideo {
    private static final String TAG = "PkxVideo";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int mSid;
    private volatile PkxVideoListener mListener;
    private volatile boolean mLoaded;

    PkxVideo(Context context, int sid) {
        mSid = sid;
    }

    public void setListener(PkxVideoListener listener) {
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }

    /** A positive slot id loads a video and reports onPlayable; any other id reports an error. */
    public void load() {
        Log.d(TAG, "load sid=" + mSid);
        mLoaded = mSid > 0;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PkxVideoListener l = mListener;
                if (l == null) return;
                if (mLoaded) l.onPlayable(); else l.onError(CarpError.DL_SID_ZC_ERROR);
            }
        });
    }

    public boolean isCarpPlayable() {
        return mLoaded;
    }

    /** The stand-in holds one video, playable for any channel. */
    public boolean isCarpPlayable(String channel) {
        return mLoaded;
    }

    public void playCarp(Context context) {
        playCarp(context, null);
    }

    /** Plays the loaded video: start, completed, end and close, in that order; NO_FILL when nothing is loaded. */
    public void playCarp(Context context, String channel) {
        final boolean loaded = mLoaded;
        mLoaded = false;
        Log.d(TAG, "playCarp sid=" + mSid + " channel=" + channel + " loaded=" + loaded);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PkxVideoListener l = mListener;
                if (!loaded) {
                    if (l != null) l.onError(CarpError.NO_FILL);
                    return;
                }
                if (PkxVideoSDK.sCallback != null) PkxVideoSDK.sCallback.onStartShow();
                if (l == null) return;
                l.onStart();
                l.onCompleted();
                l.onEnd(new CarpResult());
                l.onClose();
            }
        });
    }
}
