// Stand-in for Google Mobile Ads, pre-20 API (not served by any reachable registry): SDK init.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Reports completion on the main looper; this SDK has no mediation adapters to start. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public String toString() {
                        return "InitializationStatus{adapters=[]}";
                    }
                });
            }
        });
    }
}
