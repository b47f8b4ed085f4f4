/*
 * Relays ad callbacks to listeners that are set after construction through the two setters. The
 * video-side callbacks (onStart, onClick, onCompleted, onClose, onError, onPlayable) are forwarded
 * at once, on whatever thread calls them. onShowFail, onDismissed, onPresent and onClicked are
 * logged and, when an interstitial listener is set, posted as Runnables to a private looper thread
 * started in the constructor. That thread publishes its Handler through a latch, so a post issued
 * before the thread is running waits instead of being lost.
 */
package com.synovan;

import android.os.Handler;
import android.os.Looper;

import com.galvotor.CarpError;
import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stump.LogHelper;

import java.util.concurrent.CountDownLatch;

public class ListenersWrapper implements VideoListener, InterstitialListener {

    private static final String TAG = "ListenersWrapper";

    /**
     * Null until its setter runs; the four posted callbacks check it and skip posting while it is
     * null.
     */
    private InterstitialListener mInterstitialListener;
    private VideoListener mRewardedVideoListener;
    private int mSid;

    /**
     * Posted Runnables run one at a time, in posting order, on this thread rather than on the
     * caller's thread.
     */
    private class CallbackHandlerThread extends Thread {

        private Handler mCallbackHandler;
        private final CountDownLatch mHandlerReady = new CountDownLatch(1);

        @Override
        public void run() {
            // Looper.prepare() must come before new Handler(), because the no-argument Handler
            // binds to the current thread's Looper; the latch is counted down before loop(), which
            // blocks.
            Looper.prepare();
            mCallbackHandler = new Handler();
            mHandlerReady.countDown();
            Looper.loop();
        }

        // Waits for run() to create the handler, so callbacks sent before then are kept.
        public Handler getCallbackHandler() {
            try {
                mHandlerReady.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the handler can then still be null, and
                // sendCallback skips the post in that case.
                Thread.currentThread().interrupt();
            }
            return mCallbackHandler;
        }
    }

    private CallbackHandlerThread mCallbackHandlerThread = new CallbackHandlerThread();

    public ListenersWrapper(int sid) {
        mSid = sid;
        mCallbackHandlerThread.start();
    }

    @Override
    public void onStart() {        
        // Not posted and not null-checked, so setRewardedVideoListener must run before any of
        // these video callbacks arrive.
        mRewardedVideoListener.onStart();
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onShowFail(final int errcode) {
        LogHelper.d(TAG, "onShowFail : " + errcode);
        if (canSendCallback(mInterstitialListener)) {
            // The Runnable reads mInterstitialListener when it runs, so it reaches whichever
            // listener is set at that moment; errcode is captured as a final value.
            sendCallback(new Runnable() {
                @Override
                public void run() {
                    mInterstitialListener.onShowFail(errcode);
                }
            });
        }
    }

    @Override
    public void onClick() {
        mRewardedVideoListener.onClick();
    }

    @Override
    public void onCompleted() {
        mRewardedVideoListener.onCompleted();
    }

    @Override
    public void onClose() {
        mRewardedVideoListener.onClose();
    }

    @Override
    public void onDismissed() {
        LogHelper.d(TAG, "onDismissed");
        if (canSendCallback(mInterstitialListener)) {
            sendCallback(new Runnable() {
                @Override
                public void run() {
                    mInterstitialListener.onDismissed();
                }
            });
        }
    }

    @Override
    public void onPresent() {
        LogHelper.d(TAG, "onPresent ");
        if (canSendCallback(mInterstitialListener)) {
            sendCallback(new Runnable() {
                @Override
                public void run() {
                    mInterstitialListener.onPresent();
                }
            });
        }
    }

    @Override
    public void onClicked() {
        LogHelper.d(TAG, "onClicked");
        if (canSendCallback(mInterstitialListener)) {
            sendCallback(new Runnable() {
                @Override
                public void run() {
                    mInterstitialListener.onClicked();
                }
            });
        }
    }

    @Override
    public void onError(CarpError carpError) {
        mRewardedVideoListener.onError(carpError);
    }

    @Override
    public void onPlayable() {
        mRewardedVideoListener.onPlayable();
    }

    /**
     * mCallbackHandlerThread is assigned once at construction and never reassigned, so in practice
     * only the listener check varies.
     */
    private boolean canSendCallback(Object productListener) {
        return productListener != null && mCallbackHandlerThread != null;
    }

    /**
     * May block the calling thread until the handler thread has created its Handler.
     */
    private void sendCallback(Runnable callbackRunnable) {
        if (mCallbackHandlerThread != null) {
            Handler callbackHandler = mCallbackHandlerThread.getCallbackHandler();
            if (callbackHandler != null) {
                callbackHandler.post(callbackRunnable);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the interstitial callbacks from being
     * posted.
     */
    public void setInterstitialListener(final InterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }    

    public void setRewardedVideoListener(final VideoListener rewardedVideoListener) {
        mRewardedVideoListener = rewardedVideoListener;
    }    
}
