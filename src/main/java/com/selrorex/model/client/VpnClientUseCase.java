/*
 * Wraps the single current VpnClient and forwards configuration, connect and disconnect calls to
 * it; each call does nothing while no client is set. It registers itself as the client's listener
 * and calls notify on every state change, and accept sends the current state to a subscriber.
 * Protocol and port reach only an OpenVpnClient, and split tunneling reaches only a
 * StrongswanVpnClient.
 */
package com.selrorex.model.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnState;
import com.selrorex.model.SubscribableUseCase;

import de.blinkt.openvpn.OpenVpnClient;

import java.io.InputStream;

import org.strongswan.android.StrongswanVpnClient;

public final class VpnClientUseCase extends SubscribableUseCase<VpnClientUseCase.Observer>
        implements VpnClient.Listener {
    @Nullable
    private VpnClient client;

    @Override
    public void accept(VpnClientUseCase.Observer subscriber) {
        // Reads the state from the current client instead of taking it from the change event, so a
        // subscriber sees VpnState.None when no client is set.
        subscriber.onVpnClientStateChanged(getState());
    }

    @Override
    public void onVpnStateChanged(@NonNull VpnClient client, @NonNull VpnState state) {
        // Both arguments are ignored because accept reads the state afresh from the held client.
        notify(this);
    }

    @Nullable
    public VpnClient getClient() {
        return client;
    }

    public void setVpnClient(@Nullable VpnClient client) {
        // A replacement is refused while the current client is connected or connecting, and
        // setting the same client again does nothing. Otherwise the old client's listener is
        // cleared so that its later state changes stop reaching subscribers.
        if (this.client != null) {
            // the current client is kept while it is connected or connecting
            if (this.client == client
                    || VpnState.isConnected(this.client.getState())
                    || VpnState.isConnecting(this.client.getState())) {
                return;
            }
            this.client.setListener(null);
        }
        if (client != null) {
            client.setListener(this);
        }
        // Null releases the client only when it is idle; with a connected client,
        // setVpnClient(null) leaves it in place.
        this.client = client;
    }

    @NonNull
    public VpnState getState() {
        // A new None instance is created on each call when no client is set.
        return client != null ? client.getState() : new VpnState.None();
    }

    public void setDnsUrl(@Nullable String dnsUrl) {
        if (client != null) client.setDnsUrl(dnsUrl);
    }

    public void setProfile(@NonNull InputStream stream) {
        if (client != null) {
            // Profile errors are printed and swallowed, so the caller cannot tell a failed load
            // from a successful one.
            try {
                client.setProfile(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAddresses(@Nullable String[] addresses) {

        if (client != null) client.setAddresses(addresses);
    }

    public void setUsername(@Nullable String username) {
        if (client != null) client.setUsername(username);
    }

    public void setPassword(@Nullable String password) {
        if (client != null) client.setPassword(password);
    }


    public void setProtocol(@NonNull Protocol protocol) {
        // Ignored when the client is not an OpenVpnClient.
        if (client != null && client instanceof OpenVpnClient)
            ((OpenVpnClient) client).setProtocol(protocol);
    }

    public void setPort(@Nullable String port) {
        if (client != null && client instanceof OpenVpnClient)
            ((OpenVpnClient) client).setPort(port);
    }

    public void setSplitTunneling(boolean enable){
        // Ignored when the client is not a StrongswanVpnClient.
        if (client != null && client instanceof StrongswanVpnClient)
            ((StrongswanVpnClient) client).setSplitTunneling(enable);
    }

    public void connect(boolean byUser) {
        if (client != null) client.connect(byUser);
    }

    public void disconnect(boolean byUser) {
        if (client != null) client.disconnect(byUser);
    }

    public void error(@NonNull VpnState.Error error) {
        if (client != null) client.error(error);
    }

    public void changeIp() {
        if (client != null) client.changeIp();
    }

    public interface Observer {
        void onVpnClientStateChanged(@NonNull VpnState state);
    }
}
