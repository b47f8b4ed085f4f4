/*
 * Callbacks for a finished load, a failed load with its CarpError, and a click.
 */
package com.weldedex.promo.sf.stump;

import com.galvotor.CarpError;

public interface PithListener {
    void onLoaded();

    void onError(CarpError adError);

    void onClicked();

}
