package com.weldedex.promo.sf.video;

import android.net.Uri;
import android.view.View;

/**
 * Contract for a promo video player. State changes reach the listener from
 * setVideoStateChangeListener with both the current and the requested state.
 */
public interface VideoControl {

	/** 设置播放地址
	 * @param uri
	 */
	void setup(Uri uri);
	
	/**
	 *  准备好以及开始播放
	 */
	void start();
	
	/**
	 * 是否拉伸至全屏
	 */
	public void setFullScreen(boolean fullScreen);
	
	public void hide(boolean tween);
	
	/** Pause video */
	public void pause();
	
	/** Stop video */
	public void stop();
	
	/** 停止并回调停止状态 */
	public void stopComplete();
	
	/** Requests video at position in milliseconds
	 */
	public void seekTo(int msec); 
	
	public int getDuration();
	
	public int getCurrentPosition();
	
	/** Get the currently requested state */
	public VideoState getTargetState();
	
	/** Get the current state */
	public VideoState getState(); 

	/** Get the wrapper view of this controller */
	public View getView();

	/** Get the current video volume */
	public float getVolume();

	/** Set the volume for the video */
	public void setRequestedVolume(float volume); 
	
	public void setVideoStateChangeListener(VideoStateListener listener);

    public long getInitialBufferTime();

    void setControlsAnchorView(View anchorView);

    void setVideoMPD(String mpd);
	
	
}
