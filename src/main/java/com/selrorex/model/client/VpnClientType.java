package com.selrorex.model.client;

import android.support.annotation.NonNull;

/**
 * Stored by name(); the label is shown to the user.
 */
public enum VpnClientType {
    UNKNOWN(""),
    OPEN_VPN("OpenVPN"),
    IPSEC("IPsec");

    private final String label;

    VpnClientType(String label) {
        this.label = label;
    }

    @NonNull
    public static String getLabel(@NonNull VpnClientType type) {
        return type.label;
    }
}
