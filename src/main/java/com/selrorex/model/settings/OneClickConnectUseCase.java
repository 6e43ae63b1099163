/*
 * Holds the one-click-connect flag and whether the user set it. The constructor takes a value
 * saved in the Repository as the user's choice, or else the passed default with byUser false.
 * setOneClickConnect saves only user choices and clears the saved value otherwise, then calls
 * notify(this). accept reports both values to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class OneClickConnectUseCase extends SubscribableUseCase<OneClickConnectUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        Boolean getOneClickConnect();

        void setOneClickConnect(@Nullable Boolean oneClickConnect);
    }

    public interface Subscriber {
        void onOneClickConnect(boolean oneClickConnect, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private boolean oneClickConnect;
    private boolean byUser;

    public OneClickConnectUseCase(@NonNull Repository repository, boolean oneClickConnect) {
        this.repository = repository;

        final Boolean saved = repository.getOneClickConnect();
        if (saved != null) {
            this.oneClickConnect = saved;
            byUser = true;
        } else {
            this.oneClickConnect = oneClickConnect;
            byUser = false;
        }
    }

    public void setOneClickConnect(boolean oneClickConnect, boolean byUser) {
        this.oneClickConnect = oneClickConnect;
        this.byUser = byUser;
        // Example: a user turning it off stores false. A non-user call with true removes the key,
        // so the next start uses the constructor default.
        repository.setOneClickConnect(byUser ? oneClickConnect : null);
        notify(this);
    }

    public boolean isOneClickConnect() {
        return oneClickConnect;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onOneClickConnect(oneClickConnect, byUser);
    }

}
