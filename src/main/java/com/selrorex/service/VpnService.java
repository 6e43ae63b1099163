/*
 * Started service that keeps a WifiReceiver registered for connectivity change broadcasts for as
 * long as the service lives. It registers in onCreate, unregisters in onDestroy, supports no
 * binding and does nothing per start command.
 */
package com.selrorex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.receiver.WifiReceiver;

public final class VpnService extends Service {

    private BroadcastReceiver wifiReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
            registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiReceiver != null) {
            // The field is set only after registration, so only a registered receiver is
            // unregistered here.
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    public static void start(@NonNull final Context context) {
        // Repeated starts reuse the running instance, so onCreate and the registration happen only
        // once.
        context.startService(new Intent(context, VpnService.class));
    }

    public static void stop(@NonNull final Context context) {
        context.stopService(new Intent(context, VpnService.class));
    }
}
