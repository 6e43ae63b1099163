/*
 * Represents the connection states a VpnClient reports to listeners, as a base class with one
 * subclass per state. Each state carries a byUser flag that only this package can set. The static
 * predicates test the kind with instanceof, so any subclass of Error counts as an error.
 */
package com.android.lib_vpn;

import android.support.annotation.NonNull;

public class VpnState {

    /**
     * False until VpnClient stamps the state just before storing or reporting it.
     */
    private boolean byUser = false;

    public final boolean byUser() {
        return byUser;
    }

    final void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

    public final static class None extends VpnState {
    }

    public final static class Prepare extends VpnState {
    }

    public final static class Disconnected extends VpnState {
    }

    public final static class Connecting extends VpnState {

        private final String status;

        public Connecting(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public final static class Connected extends VpnState {

        private final String address;
        private final long timeMillis;

        public Connected(String address) {
            this.address = address;
            // Records when this Connected object was created, in wall-clock milliseconds.
            timeMillis = System.currentTimeMillis();
        }

        public String getAddress() {
            return address;
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }

    /**
     * Not final, so subclasses of it also pass isError.
     */
    public static class Error extends VpnState {
    }

    public static boolean isConnected(@NonNull VpnState vpnState) {
        return vpnState instanceof Connected;
    }

    public static boolean isDisconnected(@NonNull VpnState vpnState) {
        return vpnState instanceof Disconnected;
    }

    public static boolean isConnecting(@NonNull VpnState vpnState) {
        return vpnState instanceof Connecting;
    }

    public static boolean isError(@NonNull VpnState vpnState) {
        return vpnState instanceof Error;
    }
}
