// Stand-in for the IronSource mediation SDK (not served by any registry): the network-init callback interface.
package com.ironsource.mediationsdk;

public interface INetworkInitCallbackListener {
    void onNetworkInitCallbackSuccess();

    void onNetworkInitCallbackFailed(String errorMessage);
}
