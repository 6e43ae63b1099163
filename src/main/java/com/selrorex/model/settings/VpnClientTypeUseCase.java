/*
 * Holds the offered VPN client types, the selected one, and whether the user selected it. The
 * constructor prefers a type saved in the Repository and counts it as the user's choice; otherwise
 * it uses the passed type with byUser false. The list stays in memory, and setVpnClientTypes only
 * replaces it and notifies. setVpnClientType saves the choice only when byUser is true and clears
 * the saved value otherwise. accept delivers the list, the type and byUser to a subscriber after
 * each notify(this).
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;
import com.selrorex.model.client.VpnClientType;

public final class VpnClientTypeUseCase extends SubscribableUseCase<VpnClientTypeUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        VpnClientType getVpnClientType();

        void setVpnClientType(@Nullable VpnClientType vpnClientType);
    }

    public interface Subscriber {
        void onVpnClientType(@NonNull VpnClientType[] vpnClientTypes, @NonNull VpnClientType vpnClientType, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private VpnClientType[] vpnClientTypes;
    private VpnClientType vpnClientType;
    private boolean byUser;

    public VpnClientTypeUseCase(@NonNull Repository repository, @NonNull VpnClientType[] vpnClientTypes, @NonNull VpnClientType vpnClientType) {
        this.repository = repository;
        this.vpnClientTypes = vpnClientTypes;

        final VpnClientType saved = repository.getVpnClientType();
        if (saved != null) {
            this.vpnClientType = saved;
            byUser = true;
        } else {
            this.vpnClientType = vpnClientType;
            byUser = false;
        }
    }

    public void setVpnClientTypes(@NonNull VpnClientType[] vpnClientTypes) {
        // The selected type is left unchanged, even if the new array no longer contains it.
        this.vpnClientTypes = vpnClientTypes;
        notify(this);
    }

    public void setVpnClientType(@NonNull VpnClientType vpnClientType, boolean byUser) {
        this.vpnClientType = vpnClientType;
        this.byUser = byUser;
        // Example: setVpnClientType(t, false) removes the saved type. The next construction falls
        // back to its vpnClientType argument and reports byUser false.
        repository.setVpnClientType(byUser ? vpnClientType : null);
        notify(this);
    }

    @NonNull
    public VpnClientType getVpnClientType() {
        return vpnClientType;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onVpnClientType(vpnClientTypes, vpnClientType, byUser);
    }

}
