package com.android.lib_vpn;

import android.app.Notification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Supplies the clients' foreground notification; when == 0 means no time is set.
 */
public interface VpnClientDelegate {

    @NonNull
    Notification getVpnStatusNotification(@NonNull String message, @Nullable String tickerText, long when);
}
