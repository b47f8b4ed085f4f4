/*
 * Forwards load, readiness, show and destroy to the InterstitialControler singleton, and registers
 * itself with that singleton when constructed. The only state it keeps is the strategy key. That
 * key is IS unless setStrategy changes it, and it is handed to the controller on each show().
 */
package com.weldedex.promo.sf.interstitial;

import android.content.Context;

import com.weldedex.promo.sf.stump.Sf;

public class PromoInterstitial implements Sf {
    private InterstitialControler mControler;
    /**
     * Must be InterstitialStrategy.IS or IS_NO_AD for the strategy to read any settings.
     */
    private String mStrategyState = InterstitialStrategy.IS;

    public PromoInterstitial(Context context) {
        this.mControler = InterstitialControler.getInstance();
        this.mControler.init(context, this);
    }

    public void setListener(InterstitialPromoListener listener) {
        this.mControler.setListener(listener);
    }

    @Override
    public void load() {
        this.mControler.load();
    }

    @Override
    public boolean isReadyToShow() {
        return this.mControler.isReadyToShow();
    }

    public void show() {
        this.mControler.show(mStrategyState);
    }

    @Override
    public void destroy() {
        this.mControler.destroy();
    }

    public void setStrategy(String strategy) {
        this.mStrategyState = strategy;
    }
}
