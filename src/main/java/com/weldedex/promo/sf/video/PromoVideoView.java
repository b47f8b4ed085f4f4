/*
 * Runs a MediaPlayer for one promo view and keeps two states: mState, what the player has reached,
 * and mTargetState, what the caller last asked for. setup or setVideoMPD opens a source through
 * openVideo, whose player callbacks move mState forward and let onPrepared act on a start request
 * that came in early. start, pause, stop and stopComplete set the target first and touch the
 * player only when mState allows it, so a call made before preparation still takes effect later.
 * applyVideoSize fits the texture to the view from the reported video size. The player is released
 * when a new source opens, on stop or stopComplete, and when the view leaves the window.
 */
package com.weldedex.promo.sf.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.galvotor.stump.LogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one promo video with a MediaPlayer drawn on a TextureView. The player is prepared as soon
 * as a source is set, with or without a surface; the surface is attached when it becomes
 * available. Every state change calls the listener with (current state, requested state).
 */
public class PromoVideoView extends FrameLayout implements VideoControl, MediaController.MediaPlayerControl,
        TextureView.SurfaceTextureListener {

    private static final String TAG = PromoVideoView.class.getSimpleName();
    /**
     * Captures the text between the first BaseURL tags without surrounding whitespace, so
     * "<BaseURL> v.mp4 </BaseURL>" yields "v.mp4".
     */
    private static final Pattern BASE_URL = Pattern.compile("<BaseURL>\\s*([^<]+?)\\s*</BaseURL>");

    private final TextureView mTextureView;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private VideoStateListener mListener;
    private Uri mUri;
    private VideoState mState = VideoState.IDLE;
    private VideoState mTargetState = VideoState.IDLE;
    /** false keeps the video's aspect ratio inside the view; true stretches it over the view. */
    private boolean mFullScreen;
    private float mVolume = 1f;
    /**
     * Zero until the player reports a size, which makes applyVideoSize fill the whole view.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Kept so onSeekComplete can report the requested position next to the position actually
     * reached.
     */
    private int mSeekTarget;
    private int mBufferPercent;
    private long mPrepareStart;
    private long mInitialBufferTime;

    /**
     * One Runnable is reused, so repeated size changes post the same object instead of a new one
     * each time.
     */
    private final Runnable mApplyVideoSize = new Runnable() {
        @Override
        public void run() {
            applyVideoSize();
        }
    };

    public PromoVideoView(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // Starts filling the view and centred; applyVideoSize later shrinks it to the video's
        // aspect ratio.
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setup(Uri uri) {
        mUri = uri;
        openVideo();
    }

    private void openVideo() {
        // Drops any earlier player first, so at most one MediaPlayer exists per view; with a null
        // source the view is left without a player and its state unchanged.
        release();
        if (mUri == null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mInitialBufferTime = SystemClock.elapsedRealtime() - mPrepareStart;
                setState(VideoState.PREPARED);
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                // The listener may already have started playback from the PREPARED callback.
                if (mTargetState == VideoState.STARTED && mState == VideoState.PREPARED) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Target is set too, so the listener sees state and target agree on completion.
                mTargetState = VideoState.PLAYBACK_COMPLETED;
                setState(VideoState.PLAYBACK_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.w(TAG, "play error what=" + what + ", extra=" + extra + ", uri=" + mUri);
                mTargetState = VideoState.ERROR;
                setState(VideoState.ERROR);
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering is tracked only during playback, and BUFFERING_END returns to STARTED
                // only from BUFFERING; returning false leaves the info unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mState == VideoState.STARTED) {
                    setState(VideoState.BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mState == VideoState.BUFFERING) {
                    setState(VideoState.STARTED);
                }
                return false;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onSeekComplete(mSeekTarget, getCurrentPosition());
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                applyVideoSize();
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            // Without a surface yet the player prepares anyway; onSurfaceTextureAvailable attaches
            // one later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // The stored volume carries over to each new player, including one opened by start()
            // after stop().
            mMediaPlayer.setVolume(mVolume, mVolume);
            mPrepareStart = SystemClock.elapsedRealtime();
            mMediaPlayer.prepareAsync();
            // prepareAsync reports back through onPrepared later on the looper, so PREPARING is
            // set here before PREPARED can arrive.
            setState(VideoState.PREPARING);
        } catch (Exception e) {
            LogHelper.w(TAG, "open video fail, uri=" + mUri, e);
            // An ERROR state lets a later start() open the source again.
            mTargetState = VideoState.ERROR;
            setState(VideoState.ERROR);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mMediaController != null) {
            mMediaController.hide();
            mMediaController.setEnabled(false);
        }
    }

    private void setState(VideoState state) {
        mState = state;
        if (mListener != null) {
            // Listeners get both states, e.g. (PREPARED, STARTED) when a start was requested
            // before preparation ended.
            mListener.onStateChange(mState, mTargetState);
        }
    }

    private boolean isInPlaybackState() {
        // Every other state counts, e.g. PREPARED, PAUSED or PLAYBACK_COMPLETED, where the player
        // accepts start, seek and position queries.
        return mMediaPlayer != null && mState != VideoState.IDLE && mState != VideoState.PREPARING
                && mState != VideoState.ERROR;
    }

    /**
     * Starts a prepared or paused video. A video that is still preparing starts once prepared, and
     * a stopped one is opened again from its source.
     */
    @Override
    public void start() {
        mTargetState = VideoState.STARTED;
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            setState(VideoState.STARTED);
        } else if (mMediaPlayer == null || mState == VideoState.ERROR) {
            openVideo();
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        applyVideoSize();
    }

    private void applyVideoSize() {
        int w = getWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        // Long products avoid int overflow. Example: view 1080x1920, video 1280x720: 1280*1920 >
        // 1080*720, so width 1080 and height 1080*720/1280 = 607. Otherwise the height is kept and
        // the width scaled.
        if (mFullScreen || mVideoWidth <= 0 || mVideoHeight <= 0 || w <= 0 || h <= 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else if ((long) mVideoWidth * h > (long) w * mVideoHeight) {
            lp.width = w;
            lp.height = (int) ((long) w * mVideoHeight / mVideoWidth);
        } else {
            lp.height = h;
            lp.width = (int) ((long) h * mVideoWidth / mVideoHeight);
        }
        mTextureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changing child layout params inside a layout pass is deferred to the next frame.
        post(mApplyVideoSize);
    }

    @Override
    public void hide(boolean tween) {
        if (!tween) {
            setVisibility(View.GONE);
            return;
        }
        // After a 300 ms fade the alpha is reset to 1, so a later setVisibility(VISIBLE) shows the
        // view opaque.
        animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setAlpha(1f);
            }
        });
    }

    @Override
    public void pause() {
        // The target is set even when nothing is paused, so a video still preparing will not start
        // on its own in onPrepared.
        mTargetState = VideoState.PAUSED;
        if (isInPlaybackState() && (mState == VideoState.STARTED || mState == VideoState.BUFFERING)) {
            mMediaPlayer.pause();
            setState(VideoState.PAUSED);
        }
    }

    /** Releases the player and returns to IDLE; start() opens the same source again. */
    @Override
    public void stop() {
        mTargetState = VideoState.IDLE;
        release();
        setState(VideoState.IDLE);
    }

    /** Releases the player and reports playback as completed, so it is not resumed again. */
    @Override
    public void stopComplete() {
        mTargetState = VideoState.PLAYBACK_COMPLETED;
        release();
        setState(VideoState.PLAYBACK_COMPLETED);
    }

    @Override
    public void seekTo(int msec) {
        // Seeks outside a playback state are dropped and not queued.
        if (isInPlaybackState()) {
            mSeekTarget = msec;
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        // -1 and 0 stand for an unknown duration and position while no player is prepared.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public VideoState getTargetState() {
        return mTargetState;
    }

    @Override
    public VideoState getState() {
        return mState;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public void setRequestedVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setVideoStateChangeListener(VideoStateListener listener) {
        mListener = listener;
    }

    /** Milliseconds from prepareAsync to prepared for the current source. */
    @Override
    public long getInitialBufferTime() {
        return mInitialBufferTime;
    }

    @Override
    public void setControlsAnchorView(View anchorView) {
        // The controller is made once and reused; onPrepared enables it and release disables and
        // hides it.
        if (mMediaController == null) {
            mMediaController = new MediaController(getContext());
            mMediaController.setMediaPlayer(this);
        }
        mMediaController.setAnchorView(anchorView);
        // Enabled only when the player can already answer the control's calls.
        mMediaController.setEnabled(isInPlaybackState());
    }

    /**
     * MediaPlayer cannot play DASH segments, so a manifest is played through the progressive file
     * named by its first BaseURL.
     */
    @Override
    public void setVideoMPD(String mpd) {
        // A null manifest is matched as empty text, so it ends in the ERROR branch.
        Matcher m = BASE_URL.matcher(mpd == null ? "" : mpd);
        if (m.find()) {
            setup(Uri.parse(m.group(1)));
        } else {
            LogHelper.w(TAG, "no BaseURL in mpd");
            mTargetState = VideoState.ERROR;
            setState(VideoState.ERROR);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 is returned while there is no player.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is kept so players opened later by openVideo get it too.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it never draws to a released
        // surface; returning true lets TextureView release the SurfaceTexture.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off screen (e.g. replaced by the next promo) frees its player.
        if (mMediaPlayer != null) {
            release();
            // IDLE with the target unchanged lets a later start() open the source again.
            setState(VideoState.IDLE);
        }
    }
}
