// Stand-in for the Mintegral ad SDK (not served by any registry): SDK init result.
package com.mintegral.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();
    void onInitFail();
}
