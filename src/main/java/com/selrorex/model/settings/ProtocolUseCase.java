/*
 * Holds the available VPN protocols, the selected one, and whether the user selected it. On
 * construction a protocol saved in the Repository wins and counts as the user's; otherwise the
 * passed protocol is used with byUser false. The list is kept only in memory. setProtocol saves
 * the choice only when byUser is true and clears it otherwise. Both setters call notify(this), and
 * accept passes the list, the protocol and byUser to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.selrorex.model.SubscribableUseCase;

public final class ProtocolUseCase extends SubscribableUseCase<ProtocolUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        Protocol getProtocol();

        void setProtocol(@Nullable Protocol protocol);
    }

    public interface Subscriber {
        void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private Protocol[] protocols;
    private Protocol protocol;
    private boolean byUser;

    public ProtocolUseCase(@NonNull Repository repository, @NonNull Protocol[] protocols, @NonNull Protocol protocol) {
        this.repository = repository;
        this.protocols = protocols;

        final Protocol saved = repository.getProtocol();
        if (saved != null) {
            this.protocol = saved;
            byUser = true;
        } else {
            this.protocol = protocol;
            byUser = false;
        }
    }

    public void setProtocols(@NonNull Protocol[] protocols) {
        // Only the list changes; the selected protocol stays as it was, even if it is no longer in
        // the new array.
        this.protocols = protocols;
        notify(this);
    }

    public void setProtocol(@NonNull Protocol protocol, boolean byUser) {
        this.protocol = protocol;
        this.byUser = byUser;
        // Example: setProtocol(p, false) removes the saved protocol. The next construction then
        // selects its protocol argument with byUser false.
        repository.setProtocol(byUser ? protocol : null);
        notify(this);
    }

    @NonNull
    public Protocol[] getProtocols() {
        return protocols;
    }

    @NonNull
    public Protocol getProtocol() {
        return protocol;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onProtocol(protocols, protocol, byUser);
    }

}
