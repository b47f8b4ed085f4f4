package com.weldedex.promo.sf.interstitial;

import com.galvotor.CarpError;
import com.weldedex.promo.sf.stump.Sf;

/**
 * Events of a PromoInterstitial, delivered on the main thread by InterstitialControler.
 */
public interface InterstitialPromoListener {
    void onDisplayed(Sf sf);

    void onDismissed(Sf sf);

    void onError(Sf sf, CarpError carpError);

    void onLoaded(Sf sf);

    void onClicked(Sf sf);
}
