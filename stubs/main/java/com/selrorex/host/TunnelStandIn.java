// Stand-in for what a VPN engine does with the system's tunnel device, which is not rebuilt: it reports the
// states a tunnel coming up and going down would, and posts the app's status notification as the engine's
// service does. The OpenVPN and strongSwan stand-ins extend it.
package com.selrorex.host;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class TunnelStandIn extends VpnClient {

    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String username;
    private String password;
    private String ipAddress;
    protected volatile byte[] profile;

    protected TunnelStandIn(@NonNull Context context) {
        super(context);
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

    /**
     * Read whole before it returns, as the caller closes the stream.
     */
    @Override
    public void setProfile(@NonNull InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        while ((len = stream.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        profile = out.toByteArray();
    }
}
