/*
 * Holds the list of offered locations, the chosen default location, and whether the user chose it.
 * On construction a location saved in the Repository wins and counts as the user's; otherwise the
 * passed location is used. Only the chosen location is persisted, and only when byUser is true;
 * the list lives in memory. Both setters end with notify(this), and accept passes all three values
 * to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;
import com.selrorex.model.application.Location;

public final class DefaultLocationUseCase extends SubscribableUseCase<DefaultLocationUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        Location getDefaultLocation();

        void setDefaultLocation(@Nullable Location location);
    }

    public interface Subscriber {
        void onDefaultLocation(@Nullable Location[] locations, @Nullable Location location, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private Location[] locations;
    private Location location;
    private boolean byUser;

    public DefaultLocationUseCase(@NonNull Repository repository, @Nullable Location[] locations, @Nullable Location location) {
        this.repository = repository;
        this.locations = locations;

        final Location saved = repository.getDefaultLocation();
        if (saved != null) {
            this.location = saved;
            byUser = true;
        } else {
            this.location = location;
            byUser = false;
        }
    }

    public void setLocations(@Nullable Location[] locations) {
        // Replaces the list without saving it or changing the chosen location.
        this.locations = locations;
        notify(this);
    }

    public void setLocation(@Nullable Location location, boolean byUser) {
        this.location = location;
        this.byUser = byUser;
        // Passing null removes the saved entry, so the next construction falls back to its
        // location argument and byUser false.
        repository.setDefaultLocation(byUser ? location : null);
        notify(this);
    }

    @Nullable
    public Location[] getLocations() {
        return locations;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onDefaultLocation(locations, location, byUser);
    }

}
