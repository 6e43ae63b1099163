// Stand-in for the strongSwan IPsec engine: reports the states a tunnel would; the system's tunnel device is not driven.
package org.strongswan.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.error.CertificateError;
import com.selrorex.host.TunnelStandIn;

public class StrongswanVpnClient extends TunnelStandIn {

    private String remoteId;
    private boolean splitTunneling;

    public StrongswanVpnClient(@NonNull Context context) {
        super(context);
    }

    public void setRemoteId(@Nullable String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSplitTunneling(boolean splitTunneling) {
        this.splitTunneling = splitTunneling;
    }

    /**
     * Its profile is the certificate: without one it cannot connect.
     */
    @Override
    protected void onConnect() {
        if (profile == null || profile.length == 0) {
            onStateChanged(new CertificateError());
            return;
        }
        super.onConnect();
    }
}
