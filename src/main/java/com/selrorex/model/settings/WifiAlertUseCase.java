/*
 * Holds a boolean Wi-Fi alert setting together with whether the user chose it, loading it once
 * from the repository and writing each change back. A stored null means there was no user choice,
 * so the supplied default applies the next time the class is constructed.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class WifiAlertUseCase extends SubscribableUseCase<WifiAlertUseCase.Subscriber> {
    private final Repository repository;

    private boolean wifiAlert;
    private boolean byUser;

    public WifiAlertUseCase(@NonNull Repository repository, boolean defaultValue) {
        this.repository = repository;

        Boolean wifiAlert = repository.getWifiAlert();
        if (wifiAlert != null) {
            this.wifiAlert = wifiAlert;
            this.byUser = true;
        } else {
            this.wifiAlert = defaultValue;
            this.byUser = false;
        }
    }

    /**
     * The in-memory value always takes the argument, even when only a null is persisted.
     */
    public void setWifiAlert(boolean wifiAlert, boolean byUser) {
        this.wifiAlert = wifiAlert;
        this.byUser = byUser;
        // Only a user choice is persisted. For example, setWifiAlert(true, false) stores null, so
        // a later constructor falls back to defaultValue instead of true.
        repository.setWifiAlert(byUser ? wifiAlert : null);
        notify(this);
    }

    public boolean isWifiAlert() {
        return wifiAlert;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onWifiAlert(wifiAlert, byUser);
    }

    public interface Repository {
        @Nullable
        Boolean getWifiAlert();

        void setWifiAlert(@Nullable Boolean wifiAlert);
    }

    public interface Subscriber {
        void onWifiAlert(boolean wifiAlert, boolean byUser);
    }
}
