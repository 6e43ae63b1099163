// Stand-in for the OpenVPN engine: reports the states a tunnel would; the system's tunnel device is not driven.
package de.blinkt.openvpn;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.selrorex.host.TunnelStandIn;

public class OpenVpnClient extends TunnelStandIn {

    private Protocol protocol;
    private String port;

    public OpenVpnClient(@NonNull Context context) {
        super(context);
    }

    public void setProtocol(@NonNull Protocol protocol) {
        this.protocol = protocol;
    }

    public void setPort(@Nullable String port) {
        this.port = port;
    }
}
