/*
 * Keeps the Wi-Fi alert setting in step with remote config and turns the background Wi-Fi check on
 * or off whenever the setting changes. Config updates only change the setting while the user has
 * not chosen it. The use case's change notifications then drive scheduling, through a job on API
 * 21 and above or a started service below.
 */
package com.selrorex;

import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;

import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.WifiAlertConfig;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.service.VpnJobService;
import com.selrorex.service.VpnService;

final class WifiAlertModule {

    private final Application application;
    private final WifiAlertUseCase wifiAlertUseCase;

    WifiAlertModule(Application application,
                    ConfigUseCase configUseCase,
                    WifiAlertUseCase wifiAlertUseCase) {
        this.application = application;
        this.wifiAlertUseCase = wifiAlertUseCase;
        configUseCase.subscribe(new ConfigUseCase.Subscriber() {
            @Override
            public void onConfig(@NonNull Config config) {
                onUpdateWifiAlert(config.getWifiAlertConfig());
            }
        });
        wifiAlertUseCase.subscribe(new WifiAlertUseCase.Subscriber() {
            @Override
            public void onWifiAlert(boolean wifiAlert, boolean byUser) {
                // Acts on every notification, whether the user or onUpdateWifiAlert made the
                // change.
                setWifiAlert(wifiAlert);
            }
        });
    }

    private void onUpdateWifiAlert(@NonNull WifiAlertConfig config) {
        // A choice made by the user wins over config; the write is also skipped when the value
        // already matches, and is marked as not by user.
        if (!wifiAlertUseCase.isByUser()) {
            if (wifiAlertUseCase.isWifiAlert() != config.isEnable()) {
                wifiAlertUseCase.setWifiAlert(config.isEnable(), false);
            }
        }
    }

    private void setWifiAlert(boolean value) {
        if (value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VpnJobService.scheduleWifiCheck(application);
            } else {
                VpnService.start(application);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VpnJobService.cancelWifiCheck(application);
            } else {
                VpnService.stop(application);
            }
        }
    }
}
