/*
 * Holds the split-tunneling flag and whether the user set it. A value saved in the Repository is
 * taken at construction as the user's choice; otherwise the passed default is used with byUser
 * false. setSplitTunneling saves the flag only for a user choice and clears it otherwise, then
 * calls notify(this). accept gives both values to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class SplitTunnelingUseCase extends SubscribableUseCase<SplitTunnelingUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        Boolean getSplitTunneling();

        void setSplitTunneling(@Nullable Boolean splitTunneling);
    }

    public interface Subscriber {
        void onSplitTunneling(boolean splitTunneling, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private boolean splitTunneling;
    private boolean byUser;

    public SplitTunnelingUseCase(@NonNull Repository repository, boolean splitTunneling) {
        this.repository = repository;

        final Boolean saved = repository.getSplitTunneling();
        if (saved != null) {
            this.splitTunneling = saved;
            byUser = true;
        } else {
            this.splitTunneling = splitTunneling;
            byUser = false;
        }
    }

    public void setSplitTunneling(boolean splitTunneling, boolean byUser) {
        this.splitTunneling = splitTunneling;
        this.byUser = byUser;
        // Example: setSplitTunneling(true, true) stores true, so the next construction ignores its
        // default and starts with true and byUser true.
        repository.setSplitTunneling(byUser ? splitTunneling : null);
        notify(this);
    }

    public boolean isSplitTunneling() {
        return splitTunneling;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onSplitTunneling(splitTunneling, byUser);
    }

}
