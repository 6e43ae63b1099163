/*
 * Drives an OpenVpnClient under Robolectric through the VpnClient interface and checks the states
 * it reports. The client helper sets the resolve URL and credentials. The connect helper sets the
 * addresses, calls connect, answers the VPN permission step with allowVpn, then polls until the
 * state counts as connected. The tests cover the error states raised before any connection, a host
 * name resolved to an IP through the HTTP resolve URL, and a NoConnectionError on one address that
 * moves the client on to the next address.
 */
package com.android.lib_vpn;

import android.support.annotation.NonNull;

import com.android.lib_vpn.error.EmptyAddressError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NoConnectionError;
import com.selrorex.host.DeviceHost;

import de.blinkt.openvpn.OpenVpnClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VpnClientTest extends DeviceHost {

    private static final String US = "us1.vpn.sample-service.example";
    private static final String DE = "de1.vpn.sample-service.example";

    /**
     * The IPs handed to the client in noConnectionMovesToNextIp, in call order; JUnit builds a new
     * test instance per method, so the list starts empty each time.
     */
    private final List<String> ips = new ArrayList<>();

    @Test
    public void connectWithoutAddressOrPasswordFails() {
        VpnClient client = client(new OpenVpnClient(RuntimeEnvironment.getApplication()));
        // client() already set a password but no addresses, so the missing address is the error
        // reported.
        client.connect(true);
        assertTrue(client.getState() instanceof EmptyAddressError);
        client.setAddresses(new String[]{US});
        // With an address present, a null password now yields the credentials error.
        client.setPassword(null);
        client.connect(true);
        assertTrue(client.getState() instanceof EmptyCredentialsError);
        // Disconnecting from an error state leaves that error as the state.
        client.disconnect(true);
        assertTrue(client.getState() instanceof EmptyCredentialsError);
    }

    @Test
    public void connectResolvesHostThroughHttpDns() {
        VpnClient client = client(new OpenVpnClient(RuntimeEnvironment.getApplication()));
        client.setIpAddressCheckEnabled(true);
        client.setIpAddressCheckUrl("http://us.sample-service.example/ping");
        client.setIpAddressCheckConnectTimeoutMillis(3000);
        connect(client, US);
        // The Connected state carries the resolved IP rather than the host name given to
        // setAddresses.
        assertEquals("127.0.0.2", ((VpnState.Connected) client.getState()).getAddress());
    }

    @Test
    public void noConnectionMovesToNextIp() {
        // This subclass records every IP it is given and fails only the first connect attempt.
        VpnClient client = client(new OpenVpnClient(RuntimeEnvironment.getApplication()) {
            @Override
            protected void setIpAddress(@NonNull String ipAddress) {
                super.setIpAddress(ipAddress);
                ips.add(ipAddress);
            }

            @Override
            protected void onConnect() {
                // A size of 1 means only the first resolved IP has been set, so that attempt
                // reports NoConnectionError; every later attempt connects normally.
                if (ips.size() == 1) {
                    onStateChanged(new NoConnectionError());
                } else {
                    super.onConnect();
                }
            }
        });
        connect(client, US, DE);
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), ips);
        assertEquals("127.0.0.3", ((VpnState.Connected) client.getState()).getAddress());
    }

    private static VpnClient client(OpenVpnClient client) {
        client.setDnsUrl("http://us.sample-service.example/resolve");
        client.setUsername("user");
        client.setPassword("password");
        return client;
    }

    private static void connect(final VpnClient client, String... addresses) {
        client.setAddresses(addresses);
        client.connect(true);
        allowVpn();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VpnState.isConnected(client.getState());
            }
        });
    }
}
