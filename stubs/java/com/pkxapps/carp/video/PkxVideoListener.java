// Stand-in for the Pkx video ad SDK (not served by any registry): the video callbacks the code implements.
package com.pkxapps.carp.video;

import com.galvotor.CarpError;

public interface PkxVideoListener {
    void onEnd(CarpResult result);

    void onError(CarpError error);

    void onCompleted();

    void onStart();

    void onClick();

    void onPlayable();

    void onClose();
}
