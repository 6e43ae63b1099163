/*
 * Drives a VPN connection attempt as a state machine over a list of server hostnames and leaves
 * the protocol work to subclasses. connect checks the addresses and credentials and asks for VPN
 * permission. It then resolves the current hostname with DnsResolvingTask and tries each resolved
 * IP through setIpAddress and onConnect. Subclasses report progress through onStateChanged, which
 * tries the next IP after connection or authentication errors and the next hostname when IPs run
 * out. It can also verify a Connected state with IpAddressCheckingTask. The byUser, error and
 * index fields carry one attempt across these callbacks.
 */
package com.android.lib_vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.EmptyAddressError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NoConnectionError;
import com.android.lib_vpn.error.NoNetworkError;

import java.io.InputStream;

public abstract class VpnClient implements OnVpnPrepareCallback {

    protected static final String STATUS_ADDRESS_SWITCHING = "Location switching";
    protected static final String STATUS_DNS_RESOLVING = "Dns resolving";
    protected static final String STATUS_IP_ADDRESS_SWITCHING = "Server switching";
    protected static final String STATUS_CHANGE_IP = "Changing ip";
    protected static final String STATUS_IP_ADDRESS_CHECKING = "Server checking";

    /**
     * The number of authentication errors that still lead to trying another IP; with 1, the first
     * error retries and the second is only reported.
     */
    private static final int MAX_AUTH_ERROR_COUNT = 1;

    protected final Context context;

    /**
     * Never null; starts as Disconnected and is replaced only in onStateChanged and
     * onIpAddressConnected.
     */
    private VpnState state = new VpnState.Disconnected();
    private Listener listener;

    private String dnsUrl;
    private boolean ipAddressCheckEnabled;
    private String ipAddressCheckUrl;
    private long ipAddressCheckDelayMillis;
    private long ipAddressCheckConnectTimeoutMillis;
    private long ipAddressCheckRepeatIntervalMillis;
    private int ipAddressCheckRepeatMaxCount;
    private String[] addresses;
    private String[] ipAddresses;

    private AsyncTask dnsResolvingTask;
    private AsyncTask ipAddressCheckingTask;
    /**
     * Error to report in place of the next Disconnected state; set by onDisconnect and cleared by
     * connect.
     */
    private VpnState.Error error;
    /**
     * Whether the current transition was requested by the user; it is stamped onto each state and
     * reset to false once a connected, disconnected or non-retried error state is reached.
     */
    private boolean byUser;
    private int authErrorCount;
    /**
     * addressIndex walks addresses, and ipAddressIndex walks the IPs resolved for the current
     * address.
     */
    private int addressIndex;
    private int ipAddressIndex;

    protected VpnClient(@NonNull Context context) {
        this.context = context;
    }

    public final void setDnsUrl(@Nullable String dnsUrl) {
        this.dnsUrl = dnsUrl;
    }

    public final void setIpAddressCheckEnabled(boolean ipAddressCheckEnabled) {
        this.ipAddressCheckEnabled = ipAddressCheckEnabled;
    }

    public final void setIpAddressCheckUrl(@Nullable String ipAddressCheckUrl) {
        this.ipAddressCheckUrl = ipAddressCheckUrl;
    }

    public final void setIpAddressCheckDelayMillis(long millis) {
        this.ipAddressCheckDelayMillis = millis;
    }

    public final void setIpAddressCheckConnectTimeoutMillis(long millis) {
        this.ipAddressCheckConnectTimeoutMillis = millis;
    }

    public final void setIpAddressCheckRepeatIntervalMillis(long millis) {
        this.ipAddressCheckRepeatIntervalMillis = millis;
    }

    public final void setIpAddressCheckRepeatMaxCount(int count) {
        this.ipAddressCheckRepeatMaxCount = count;
    }

    public final void setAddresses(@Nullable String[] addresses) {
        this.addresses = addresses;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public final VpnState getState() {
        return state;
    }

    public final void connect(boolean byUser) {
        // A repeated connect while already connected or connecting only re-reports the current
        // state.
        if (VpnState.isConnected(state) || VpnState.isConnecting(state)) {
            if (listener != null) listener.onVpnStateChanged(this, state);
        } else if (addresses == null || addresses.length == 0) {
            onStateChanged(new EmptyAddressError());
        } else {
            String username = getUsername();
            String password = getPassword();

            if (TextUtils.isEmpty(username)) {
                onStateChanged(new EmptyCredentialsError());
            } else if (TextUtils.isEmpty(password)) {
                onStateChanged(new EmptyCredentialsError());
            } else {
                this.byUser = byUser;
                this.error = null;

                onStateChanged(new VpnState.Prepare());
                // The permission result comes back asynchronously through onVpnPrepared or
                // onVpnInterrupted.
                VpnPrepareActivity.prepare(context, this);
            }
        }
    }

    public final void disconnect(boolean byUser) {
        if (VpnState.isDisconnected(state) || VpnState.isError(state)) {
            if (listener != null) listener.onVpnStateChanged(this, state);
        } else {
            onDisconnect(byUser, null);
        }
    }

    /**
     * Lets outside code end the connection with an error; ignored when already disconnected or in
     * error.
     */
    public void error(@NonNull VpnState.Error error) {
        if (!VpnState.isDisconnected(state) && !VpnState.isError(state)) {
            onDisconnect(false, error);
        }
    }

    public final void changeIp() {
        if (VpnState.isConnected(state)) {
            // Needs at least two IPs and cycles with wrap-around: with 3 IPs, index 2 goes back to
            // 0.
            if (ipAddresses.length > 1) {
                authErrorCount = 0;
                ipAddressIndex = ipAddressIndex + 1 < ipAddresses.length ? ipAddressIndex + 1 : 0;
                byUser = true;
                onStateChanged(new VpnState.Connecting(STATUS_CHANGE_IP));
                switchIpAddress(ipAddresses[ipAddressIndex]);
            }
        }
    }

    @Override
    public final void onVpnPrepared() {
        addressIndex = 0;
        authErrorCount = 0;
        // Each permitted attempt restarts from the first hostname with a fresh authentication
        // error budget.
        switchAddress(addresses[addressIndex]);
    }

    @Override
    public final void onVpnInterrupted() {
        onStateChanged(new VpnState.Disconnected());
    }

    protected final void onStateChanged(@NonNull VpnState state) {
        // Once in an error state, a following Disconnected is dropped so the error stays visible;
        // any other state is accepted.
        if (!VpnState.isError(this.state) || !VpnState.isDisconnected(state)) {
            state.setByUser(byUser);
            this.state = state;

            if (VpnState.isConnected(state)) {
                if (ipAddressCheckEnabled && !TextUtils.isEmpty(ipAddressCheckUrl)) {
                    if (ipAddressCheckingTask != null) {
                        // A check still running for an earlier Connected must not report.
                        ipAddressCheckingTask.cancel(true);
                    }
                    ipAddressCheckingTask = new IpAddressCheckingTask(
                            this,
                            ((VpnState.Connected) state).getAddress(),
                            ipAddressCheckUrl,
                            ipAddressCheckDelayMillis,
                            ipAddressCheckConnectTimeoutMillis,
                            ipAddressCheckRepeatIntervalMillis,
                            ipAddressCheckRepeatMaxCount
                    ).execute();
                    // The listener is not told about Connected yet; it hears of it through
                    // onIpAddressConnected after the check succeeds.
                    return;
                } else {
                    byUser = false;
                }
            } else if (VpnState.isDisconnected(state)) {
                // A disconnect started by onDisconnect with an error is reported as that error
                // instead of Disconnected.
                if (error != null) this.state = error;
                byUser = false;
            } else if (VpnState.isError(state)) {
                if (state instanceof NoConnectionError) {
                    // Moves on to the next IP; nested onStateChanged calls may replace this.state
                    // before the listener call below.
                    switchIpAddress();
                } else if (state instanceof AuthenticationError) {
                    authErrorCount++;
                    if (authErrorCount <= MAX_AUTH_ERROR_COUNT) {
                        switchIpAddress();
                    }
                } else {
                    byUser = false;
                }
            }

            // Reports this.state rather than the argument, since it may have been swapped for the
            // stored error or by nested switches.
            if (listener != null) listener.onVpnStateChanged(this, this.state);
        }
    }

    final void onIpAddressConnected(@NonNull String ipAddress) {
        // Sets the state directly instead of through onStateChanged, so this Connected does not
        // start another check.
        this.state = new VpnState.Connected(ipAddress);
        this.state.setByUser(byUser);
        byUser = false;
        if (listener != null) listener.onVpnStateChanged(this, state);
    }

    /**
     * Called by DnsResolvingTask with the resolved IPs, or with the hostname itself when
     * resolution fails; connecting starts at the first entry.
     */
    final void setIpAddresses(@NonNull String[] ipAddresses) {
        this.ipAddresses = ipAddresses;
        ipAddressIndex = 0;
        switchIpAddress(ipAddresses[ipAddressIndex]);
    }

    /**
     * Advances to the next IP, or to the next hostname when the IPs run out: with 2 IPs and index
     * 1, the index becomes 2 and switchAddress is called.
     */
    final void switchIpAddress() {
        if (ipAddresses != null) {
            ipAddressIndex++;
            if (ipAddressIndex < ipAddresses.length) {
                onStateChanged(new VpnState.Connecting(STATUS_IP_ADDRESS_SWITCHING));
                switchIpAddress(ipAddresses[ipAddressIndex]);
            } else {
                switchAddress();
            }
        }
    }

    private void switchIpAddress(@NonNull String ipAddress) {
        setIpAddress(ipAddress);
        onConnect();
    }

    private void switchAddress() {
        if (addresses != null) {
            addressIndex++;
            if (addressIndex < addresses.length) {
                onStateChanged(new VpnState.Connecting(STATUS_ADDRESS_SWITCHING));
                switchAddress(addresses[addressIndex]);
            } else {
                // Every hostname and IP has failed, so the attempt ends with a NoConnectionError.
                onDisconnect(false, new NoConnectionError());
            }
        }
    }

    private void switchAddress(@NonNull String address) {
        if (dnsResolvingTask != null) {
            // Only one DNS task runs at a time; a task started for an earlier address is cancelled
            // first.
            dnsResolvingTask.cancel(true);
        }

        if (isNetworkAvailable()) {
            dnsResolvingTask = new DnsResolvingTask(this, dnsUrl).execute(address);
        } else {
            onStateChanged(new NoNetworkError());
        }
    }

    private void onDisconnect(boolean byUser, @Nullable VpnState.Error error) {
        // Pending DNS and check tasks are cancelled so that no late result restarts a connection
        // after the disconnect.
        if (dnsResolvingTask != null) {
            dnsResolvingTask.cancel(true);
            dnsResolvingTask = null;
        }

        if (ipAddressCheckingTask != null) {
            ipAddressCheckingTask.cancel(true);
            ipAddressCheckingTask = null;
        }

        this.byUser = byUser;
        this.error = error;
        // If a Disconnected state is reported after this, onStateChanged turns it into the stored
        // error, if there is one.
        onDisconnect();
    }

    @Nullable
    protected abstract String getUsername();

    @Nullable
    protected abstract String getPassword();

    protected abstract void onConnect();

    protected abstract void onDisconnect();

    /**
     * Called before onConnect with the IP to use for the next connection attempt.
     */
    protected abstract void setIpAddress(@NonNull String ipAddress);

    public abstract void setUsername(@Nullable String username);

    public abstract void setPassword(@Nullable String password);

    public abstract void setProfile(@NonNull InputStream stream) throws Exception;

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active, connected network.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public interface Listener {
        void onVpnStateChanged(@NonNull VpnClient client, @NonNull VpnState state);
    }
}
