/*
 * Drives the rewarded video of the shared AdsManager singleton. Both listeners are registered, and
 * only then is init called. The status line follows the video's events, from playable through
 * click, completion and close. "Show video" checks isRewardedVideoReady first. If a video is ready
 * it plays; otherwise a short toast tells the user it is not ready yet. Status updates are logged
 * and then posted to the UI thread, since the callbacks may arrive on other threads.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.AdsManager;
import com.galvotor.CarpError;
import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stump.LogHelper;

/**
 * Rewarded video demo: the SDK's video unit through AdsManager. The status line follows the
 * video's events; "Show video" plays it once it is ready.
 */
public class VideoAdActivity extends Activity {
    private static final String TAG = "VideoAdActivity";

    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);
        mStatus = findViewById(R.id.video_status);

        // A single AdsManager is shared by the whole process, so the listeners set here replace
        // any that another screen set earlier.
        final AdsManager adsManager = AdsManager.getInstance();
        // init forwards the interstitial events too, without null checks, so both listeners go first.
        adsManager.setCpIsListener(new InterstitialListener() {
            @Override
            public void onShowFail(int errcode) {
                // The demo only logs interstitial failures; the other interstitial events are
                // accepted and ignored.
                LogHelper.d(TAG, "interstitial onShowFail " + errcode);
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onPresent() {
            }

            @Override
            public void onClicked() {
            }
        });
        // Each video event that matters to the user replaces the status text; onEnd leaves it as
        // it is.
        adsManager.setCpRvListener(new VideoListener() {
            @Override
            public void onStart() {
                setStatus("video started");
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onClick() {
                setStatus("video clicked");
            }

            @Override
            public void onCompleted() {
                setStatus("video completed: reward earned");
            }

            @Override
            public void onError(CarpError carpError) {
                // A null error prints as "video error: " with nothing after it, rather than
                // throwing.
                setStatus("video error: " + (carpError == null ? "" : carpError.getErrorMessage()));
            }

            @Override
            public void onClose() {
                setStatus("video closed");
            }

            @Override
            public void onPlayable() {
                setStatus("video ready");
            }
        });
        // init comes last so that no event it forwards can reach a listener that is not yet set.
        adsManager.init();

        findViewById(R.id.video_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing only after this check avoids a play call with nothing loaded; the user
                // gets a toast instead.
                if (adsManager.isRewardedVideoReady()) {
                    adsManager.showRewardedVideo();
                } else {
                    Toast.makeText(VideoAdActivity.this, "video not ready", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every status line is logged at once, but the TextView is changed later, on the UI thread.
     */
    private void setStatus(final String text) {
        LogHelper.d(TAG, text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
            }
        });
    }
}
