/*
 * Static entry points that forward each call to the PkxMediationObject singleton. The init, load
 * and show calls are wrapped in Runnables and handed to Utils.runOnUiThread. The availability
 * checks and the listener setters call the singleton directly on the caller's thread.
 */
package com.synovan;

import com.galvotor.InterstitialListener;
import com.galvotor.VideoListener;
import com.galvotor.stump.Utils;

public class PkxMediation {

  public enum AD_UNIT {

    REWARDED_VIDEO("rewardedVideo"),
    INTERSTITIAL("interstitial"),
    BANNER("banner");

    private String mValue;

    AD_UNIT(String value) {
      mValue = value;
    }

    /**
     * Returns the lowercase label rather than the constant name, e.g. INTERSTITIAL gives
     * "interstitial".
     */
    @Override
    public String toString() {
      return mValue;
    }
  }

  public static void init(final int sid, final AD_UNIT adUnit) {
    Utils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PkxMediationObject.getInstance().init(sid, adUnit);
      }
    });
  }

  // adType 0: interstitial, 1: rewarded video
  public static void init(final int sid, final int adType) {
    Utils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only 0 and 1 are mapped, so init(7, 1) becomes REWARDED_VIDEO and any other adType does
        // nothing; BANNER cannot be reached through this overload.
        if (adType == 0) {
          PkxMediationObject.getInstance().init(sid, AD_UNIT.INTERSTITIAL);
        } else if (adType == 1) {
          PkxMediationObject.getInstance().init(sid, AD_UNIT.REWARDED_VIDEO);
        }
      }
    });
  }

  public static void showRewardedVideo(final int sid) {
    Utils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PkxMediationObject.getInstance().showRewardedVideo(sid);
      }
    });
  }

  /**
   * Returns the singleton's answer directly; unlike init and show, nothing is handed to
   * runOnUiThread.
   */
  public static boolean isRewardedVideoAvailable(final int sid) {

    return PkxMediationObject.getInstance().isRewardedVideoAvailable(sid);
  }

  public static void setRewardedVideoListener(int sid, VideoListener rewardedVideoListener) {

    PkxMediationObject.getInstance().setRewardedVideoListener(sid, rewardedVideoListener);
  }

  public static void loadInterstitial(final int sid) {
    Utils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PkxMediationObject.getInstance().loadInterstitial(sid);
      }
    });
  }

  public static void showInterstitial(final int sid) {
    Utils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PkxMediationObject.getInstance().showInterstitial(sid);
      }
    });
  }

  public static boolean isInterstitialReady(final int sid) {
    return PkxMediationObject.getInstance().isInterstitialReady(sid);
  }

  /**
   * Stored through the singleton for this sid without posting, so it takes effect before any
   * Runnable queued afterward runs.
   */
  public static void setInterstitialListener(final int sid,
      InterstitialListener interstitialListener) {
    PkxMediationObject.getInstance().setInterstitialListener(sid, interstitialListener);
  }
}
