package com.weldedex.promo.sf.stump;

/**
 * A promo ad unit: load it, ask whether it is ready, and release it. Each unit shows itself in its
 * own way (PromoInterstitial.show(), PromoVideo.show(ViewGroup), PromoVideoWrapper.show()).
 */
public interface Sf {
    void load();

    boolean isReadyToShow();

    void destroy();
}
