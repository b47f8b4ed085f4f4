// Stand-in for the Pkx video ad SDK (not served by any registry): a plain video ad for one slot id, callbacks on the main looper.
package com.pkxapps.carp.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvotor.CarpError;

import org.json.JSONException;
import org.json.JSONObject;

public class PkxVideo {
    private static final String TAG = "PkxVideo";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final int mSid;
    private volatile PkxVideoListener mListener;
    private volatile boolean mLoaded;
    private volatile String mChannel;

    PkxVideo(Context context, int sid) {
        mContext = context;
        mSid = sid;
    }

    public void setListener(PkxVideoListener listener) {
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }

    /**
     * A positive slot id loads a video and reports onPlayable; any other id reports an error. The video comes from the
     * first channel of the priority the strategy pull saved for this SDK and slot id, or from no named channel.
     */
    public void load() {
        String saved = mContext.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).getString("key_vsdk_sid_" + mSid, "{}");
        try {
            mChannel = new JSONObject(saved).getJSONArray("priority").getString(0);
        } catch (JSONException e) {
            mChannel = null; // no saved priority for this slot id
        }
        Log.d(TAG, "load sid=" + mSid + " channel=" + mChannel);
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

    /** True when the loaded, not yet shown video comes from this channel. */
    public boolean isCarpPlayable(String channel) {
        return mLoaded && channel.equals(mChannel);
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
