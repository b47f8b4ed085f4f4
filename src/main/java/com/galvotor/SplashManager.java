/*
 * Overlays a static splash image and a progress bar on an activity's window for a fixed time.
 * showSplash adds the overlay to the decor view and starts two paths: a Timer that advances the
 * bar every 200 ms on the UI thread, and a delayed post that removes the overlay and cancels the
 * timer after showMsec milliseconds. Both paths share the fields, so one instance tracks one
 * splash at a time.
 */
package com.galvotor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvotor.common.tough.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashManager {
    private FrameLayout containerView;
    private Timer timer;
    private int currentProgress;
    //进度条View
    private ProgressBar progressBar;

    public void showSplash(final Activity activity, final int showMsec) {
        containerView = new FrameLayout(activity);
        ImageView bgView = new ImageView(activity);
        bgView.setBackground(activity.getResources().getDrawable(R.drawable.unity_static_splash));
        RelativeLayout rlContainer = (RelativeLayout) LayoutInflater.from(activity).inflate(com.shuhyaki.cangmm.R.layout.loading_alert, null);
        progressBar = rlContainer.findViewById(com.shuhyaki.cangmm.R.id.progressBar1);
        // Progress is counted in milliseconds, so the bar's maximum equals the display time; with
        // showMsec 13000 the count reaches it after 65 ticks of 200.
        progressBar.setMax(showMsec);
        currentProgress = 0;
        containerView.addView(bgView);
        containerView.addView(rlContainer);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout)activity.getWindow().getDecorView()).addView(containerView, fl);
        containerView.bringToFront();
        timer = new Timer();
        startTimer(activity,showMsec);
        removeView(showMsec);
    }

    private void startTimer(final Activity activity,final int showMsec) {
        TimerTask addTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Each tick adds 200, matching the schedule period; once the count reaches
                        // showMsec the timer is cancelled rather than the bar being set again.
                        currentProgress = currentProgress + 200;
                        if (currentProgress < showMsec) {
                            progressBar.setProgress(currentProgress);
                        } else {
                            timer.cancel();
                        }
                    }
                });
            }
        };
        // The first tick runs at once and then every 200 ms on the timer's thread; runOnUiThread
        // moves each view update to the main thread.
        timer.schedule(addTask, 0, 200);
    }

    private void removeView(final int showMsec) {
        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Detaching from the parent hides the overlay; cancelling here also stops the timer
              // if its own stop has not yet happened.
              if (containerView != null){
                    ViewGroup viewGroup = (ViewGroup) containerView.getParent();
                    if (viewGroup != null){
                        viewGroup.removeView(containerView);
                    }
                }
                if (timer != null){
                    timer.cancel();
                }
            }
        }, showMsec);
    }
}
