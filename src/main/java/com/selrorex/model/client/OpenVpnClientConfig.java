/*
 * Holds OpenVPN client settings on top of the user prefix kept by VpnClientConfig: the selected
 * transport protocol and the list of protocols on offer.
 */
package com.selrorex.model.client;

import com.android.lib_vpn.Protocol;

public final class OpenVpnClientConfig extends VpnClientConfig {
    private Protocol protocol;
    private Protocol[] protocols;

    public OpenVpnClientConfig(){
        this("");
    }

    public OpenVpnClientConfig(String userPrefix) {
        // The defaults select UDP and offer UDP first, then TCP.
        this(userPrefix, Protocol.UDP, new Protocol[]{Protocol.UDP, Protocol.TCP});
    }

    public OpenVpnClientConfig(String userPrefix, Protocol protocol, Protocol[] protocols) {
        super(userPrefix);
        this.protocol = protocol;
        // The array reference is stored as given, so later edits to it by the caller show through
        // getProtocols.
        this.protocols = protocols;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol[] getProtocols() {
        return protocols;
    }

    public void setProtocols(Protocol[] protocols) {
        this.protocols = protocols;
    }
}
