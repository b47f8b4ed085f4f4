// Stand-in for the IronSource mediation SDK (not served by any registry): the network-init callback type, used only as a type here.
package com.ironsource.mediationsdk;

public interface INetworkInitCallbackListener {
}
