/*
 * Transport of a VPN connection; VpnApplication maps TCP and UDP to different OpenVPN ports.
 */
package com.android.lib_vpn;

public enum Protocol {
    UDP,
    TCP
}
