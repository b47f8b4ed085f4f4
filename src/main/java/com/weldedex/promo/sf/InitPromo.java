/*
 * Starts the promo video support: init queues a one-time setup of the download helper on a
 * background pool, then registers activity lifecycle callbacks on the application. Those callbacks
 * fetch the single VideoControler's current PromoVideoView and keep its playback in step with the
 * activity that hosts it. The video resumes on resume, pauses on pause and is fully stopped on
 * destroy. An activity counts as the host when it contains a view with the controller's video
 * layout id. For resume and pause, it also counts when it is the controller's stored context.
 */
package com.weldedex.promo.sf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughThreadPool;
import com.weldedex.promo.sf.video.PromoVideoView;
import com.weldedex.promo.sf.video.VideoControler;
import com.weldedex.promo.sf.video.VideoState;
import com.weldedex.promo.xv.DownloadHelper;

import java.io.File;

public class InitPromo {

	/**
	 * Ensures the download helper is configured once across repeated init calls; it is read and
	 * set inside the pooled task, not on the caller's thread.
	 */
	private static boolean mInitialized = false;

	public static void init(final Context context) {
		ToughThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!mInitialized) {
					// The download folder is passed as a relative path of two hidden folder names
					// joined with the platform separator.
					DownloadHelper.getInstance().init(context, ".ducache"  + File.separator + ".dlVideo");
					mInitialized = true;
				}
			}
		});
		// Registration runs on every init call, outside the one-time check, so each call adds
		// another set of lifecycle callbacks.
		registerLifecycleCallback(context);
	}
	
	private static void registerLifecycleCallback(Context context) {
		Context appContext = context.getApplicationContext();
		// Callbacks are registered only when the application context is an Application; otherwise
		// playback is never paused or resumed automatically.
		if (appContext instanceof Application) {
			((Application)appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity,
						Bundle savedInstanceState) {
				}
				@Override
				public void onActivityStarted(Activity activity) {
				}
				@Override
				public void onActivityResumed(Activity activity) {
					VideoControler controler = VideoControler.getInstance();
					PromoVideoView videoView = controler.getPromoVideoView();
					
					if (videoView != null) {
						// A non-null result means this activity's layout contains the video
						// container.
						View activityFromView = activity.findViewById(controler.getVideoLayout().getId());
						if (activityFromView != null) {
							LogHelper.d("PKX_TAG", activityFromView.toString() + "activityFromView");
							VideoState state = videoView.getState();
							// Only a paused or idle video is restarted; a video in any other state
							// is left alone.
							if (state == VideoState.PAUSED || state == VideoState.IDLE) {
								videoView.start();
							}
						} else if (controler.mContext == activity){
							VideoState state = videoView.getState();
							if (state == VideoState.PAUSED || state == VideoState.IDLE) {
								videoView.start();
							}
						}
					}
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					VideoControler controler = VideoControler.getInstance();
					PromoVideoView videoView = controler.getPromoVideoView();
	
					if (videoView != null) {
						View activityFromView = activity.findViewById(controler.getVideoLayout().getId());
						if (activityFromView != null) {
							videoView.pause();
						} else if (controler.mContext == activity){
							videoView.pause();
						} 
					}
					
				}
				
				@Override
				public void onActivityStopped(Activity activity) {

				}
				@Override
				public void onActivitySaveInstanceState(Activity activity,
						Bundle outState) {

				}
				@Override
				public void onActivityDestroyed(Activity activity) {
					VideoControler controler = VideoControler.getInstance();
					PromoVideoView videoView = controler.getPromoVideoView();

					if (videoView != null) {
						View activityFromView = activity.findViewById(controler.getVideoLayout().getId());
						// On destroy only the layout-id check applies, without the context
						// fallback.
						if (activityFromView != null) {
							videoView.stopComplete();
						}
					}
					
				}
			});
		}
	}
}
