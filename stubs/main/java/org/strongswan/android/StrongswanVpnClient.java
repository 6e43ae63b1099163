// Stand-in for the strongSwan IPsec engine: reports the states a tunnel would; the system's tunnel device is not driven.
package org.strongswan.android;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StrongswanVpnClient extends VpnClient {

    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String username;
    private String password;
    private String ipAddress;
    private volatile byte[] certificate;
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

    @Nullable
    @Override
    protected String getUsername() {
        return username;
    }

    @Nullable
    @Override
    protected String getPassword() {
        return password;
    }

    @Override
    protected void onConnect() {
        if (certificate == null || certificate.length == 0) {
            onStateChanged(new CertificateError());
            return;
        }
        final String address = ipAddress;
        onStateChanged(new VpnState.Connecting("Connecting"));
        notifyStatus("Connecting", 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStatus("Connected to " + address, System.currentTimeMillis());
                onStateChanged(new VpnState.Connected(address));
            }
        });
    }

    @Override
    protected void onDisconnect() {
        handler.removeCallbacksAndMessages(null);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        onStateChanged(new VpnState.Disconnected());
    }

    // As the engine's service does: its status notification comes from the app.
    private void notifyStatus(String message, long when) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                ((VpnClientDelegate) context.getApplicationContext()).getVpnStatusNotification(message, message, when));
    }

    @Override
    protected void setIpAddress(@NonNull String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public void setUsername(@Nullable String username) {
        this.username = username;
    }

    @Override
    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    @Override
    public void setProfile(@NonNull InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        while ((len = stream.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        certificate = out.toByteArray();
    }
}
