/*
 * Holds the list of available locations and the currently selected one, and notifies subscribers
 * with both whenever either changes. Only the selection is persisted, through the Repository; the
 * list lives in memory and is supplied by callers.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class LocationUseCase extends SubscribableUseCase<LocationUseCase.Subscriber> {
    private Location location;
    private final Repository repository;
    private Location[] locations;

    /**
     * A previously saved location takes priority over the default passed here. When the repository
     * returns null, the location argument is used, and it may itself be null.
     */
    public LocationUseCase(@NonNull Repository repository, @Nullable Location[] locations, @Nullable Location location) {
        this.repository = repository;
        this.locations = locations;
        Location l = repository.getLocation();
        if (null == l) l = location;
        this.location = l;
    }

    @Nullable
    public Location[] getLocations() {
        return locations;
    }

    /**
     * A null or empty list clears the selection, and that clearing is not written to the
     * repository. A non-empty list selects its first entry only when nothing was selected; an
     * existing selection is kept without checking that it appears in the new list.
     */
    public void setLocations(@Nullable Location[] locations) {
        this.locations = locations;
        if (null == locations || locations.length <= 0) {
            this.location = null;
        } else if (null == location) {
            this.location = locations[0];
        }
        // Passes this object as the notifier, so each subscriber gets accept()'s call with the
        // current list and selection.
        notify(this);
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
        repository.setLocation(location);
        notify(this);
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onLocation(locations, location);
    }

    public interface Repository {
        @Nullable
        Location getLocation();

        void setLocation(@Nullable Location location);
    }

    public interface Subscriber {
        void onLocation(@Nullable Location[] locations, @Nullable Location location);
    }
}
