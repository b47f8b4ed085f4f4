/*
 * Adds shown and dismissed events of the interstitial to PithListener.
 */
package com.weldedex.promo.sf.interstitial;

import com.weldedex.promo.sf.stump.PithListener;

public interface InterstitialPithListener extends PithListener {
	
	public void onInterstitialDisplayed();
	
	public void onInterstitialDismissed();
}
