package com.android.lib_vpn;

/**
 * Result of asking the system for VPN permission.
 */
public interface OnVpnPrepareCallback {

    void onVpnPrepared();

    void onVpnInterrupted();
}
