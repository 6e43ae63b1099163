/*
 * Holds the connect-on-boot flag and whether the user chose it. The constructor prefers a value
 * saved in the Repository and counts it as the user's; otherwise it takes the passed default with
 * byUser false. setConnectOnBoot saves the value only for a user choice and clears it otherwise.
 * It then passes this instance to notify, and accept hands both values to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class ConnectOnBootUseCase extends SubscribableUseCase<ConnectOnBootUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        Boolean getConnectOnBoot();

        void setConnectOnBoot(@Nullable Boolean connectOnBoot);
    }

    public interface Subscriber {
        void onConnectOnBoot(boolean connectOnBoot, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private boolean connectOnBoot;
    private boolean byUser;

    public ConnectOnBootUseCase(@NonNull Repository repository, boolean connectOnBoot) {
        this.repository = repository;

        final Boolean saved = repository.getConnectOnBoot();
        // Only user choices are ever saved, so a saved value is treated as chosen by the user.
        if (saved != null) {
            this.connectOnBoot = saved;
            byUser = true;
        } else {
            this.connectOnBoot = connectOnBoot;
            byUser = false;
        }
    }

    public void setConnectOnBoot(boolean connectOnBoot, boolean byUser) {
        this.connectOnBoot = connectOnBoot;
        this.byUser = byUser;
        // Example: setConnectOnBoot(true, false) clears the saved value. A later construction with
        // default false then starts with false and byUser false.
        repository.setConnectOnBoot(byUser ? connectOnBoot : null);
        notify(this);
    }

    public boolean isConnectOnBoot() {
        return connectOnBoot;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onConnectOnBoot(connectOnBoot, byUser);
    }

}
