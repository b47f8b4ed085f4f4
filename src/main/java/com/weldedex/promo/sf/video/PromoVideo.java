package com.weldedex.promo.sf.video;

import android.content.Context;
import android.view.ViewGroup;

import com.weldedex.promo.sf.stump.Sf;

/**
 * A video or image promo shown inside a caller's ViewGroup. All work is delegated to the shared
 * VideoControler, which each construction re-initialises with the new instance.
 */
public class PromoVideo implements Sf {
    private VideoControler mControler;

    public PromoVideo(Context context) {
        this.mControler = VideoControler.getInstance();
        this.mControler.init(context, this);
    }

    public void setListener(VideoListener listener) {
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

    public void show(ViewGroup container) {
        this.mControler.show(container);
    }

    @Override
    public void destroy() {
        this.mControler.destroy();
    }
}
