/*
 * Broadcast receiver that, on each broadcast it receives, checks whether the active network is a
 * connected Wi-Fi network and, if so, tells the application object when that object is an
 * ApplicationDelegate. The static check can also be called on its own.
 */
package com.selrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.selrorex.ApplicationDelegate;

public final class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The instanceof test prevents a ClassCastException when the application class is not an
        // ApplicationDelegate; in that case a Wi-Fi connection is simply ignored.
        if (isWifiConnected(context) && context.getApplicationContext() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) context.getApplicationContext()).onWifiConnected();
        }
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a connected mobile network also gives false,
        // because only TYPE_WIFI counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
