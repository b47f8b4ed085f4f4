package com.weldedex.promo.sf.video;

import com.galvotor.CarpError;
import com.weldedex.promo.sf.stump.Sf;

/**
 * Events of a PromoVideo, delivered on the main thread by VideoControler.
 */
public interface VideoListener {
    void onError(Sf sf, CarpError carpError);

    void onLoaded(Sf sf);

    void onClicked(Sf sf);
}
