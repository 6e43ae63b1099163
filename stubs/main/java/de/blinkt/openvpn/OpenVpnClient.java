// Stand-in for the OpenVPN engine: reports the states a tunnel would; the system's tunnel device is not driven.
package de.blinkt.openvpn;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class OpenVpnClient extends VpnClient {

    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String username;
    private String password;
    private String ipAddress;
    private byte[] profile;
    private Protocol protocol;
    private String port;

    public OpenVpnClient(@NonNull Context context) {
        super(context);
    }

    public void setProtocol(@NonNull Protocol protocol) {
        this.protocol = protocol;
    }

    public void setPort(@Nullable String port) {
        this.port = port;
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
        profile = out.toByteArray();
    }
}
