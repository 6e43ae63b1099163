/*
 * Presents the location list and the "add more locations" control to a LocationView. When
 * activated, it snapshots the locations, the selection, the add-more flag and the user type from
 * the use cases, then subscribes to them for changes. Every change passes through setLocations or
 * onUser into notify. onLocations and onShowAddMoreLocations turn these shared fields into view
 * calls. Add-more clicks made without a YES rating are counted, and once there are three of them a
 * later "rate later" event can unlock the full location list through an injection action.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.AtomicObservable;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.LocationView;

public final class LocationPresenter extends AtomicObservable<LocationView>
        implements EventUseCase.Observer,
        LocationUseCase.Subscriber,
        UserUseCase.Subscriber {
    /**
     * Counts add-more clicks that did not unlock locations. Nothing here resets it, so once it
     * reaches 3, every later RATE_LATER_SELECTED event passes the check in onEvent.
     */
    private int addMoreLocationClicked = 0;

    private final EventUseCase eventUseCase;
    private final IApplicationUseCase applicationUseCase;
    private final LocationUseCase locationUseCase;
    private final UserUseCase userUseCase;
    private final ConfigUseCase configUseCase;
    private final InjectionModel injectionModel;

    /**
     * Null means the list has not loaded yet, and views are then given onLocationsLoading instead
     * of a list.
     */
    private Location[] locations;
    private Location selected;
    private boolean showAddMoreLocations;
    private UserType userType;

    public LocationPresenter(
            @NonNull EventUseCase eventUseCase,
            @NonNull IApplicationUseCase applicationUseCase,
            @NonNull LocationUseCase locationUseCase,
            @NonNull UserUseCase userUseCase,
            @NonNull ConfigUseCase configUseCase,
            @NonNull InjectionModel injectionModel) {
        this.eventUseCase = eventUseCase;
        this.applicationUseCase = applicationUseCase;
        this.locationUseCase = locationUseCase;
        this.userUseCase = userUseCase;
        this.configUseCase = configUseCase;
        this.injectionModel = injectionModel;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // onSubscribe and the notifiers render these fields, so they are refreshed from the use
        // cases on each activation.
        locations = locationUseCase.getLocations();
        selected = locationUseCase.getLocation();
        showAddMoreLocations = applicationUseCase.isAddMoreLocations();
        userType = userUseCase.getUser().getType();

        eventUseCase.subscribe(this);
        locationUseCase.subscribe(this);
        userUseCase.subscribe(this);

        // With no locations yet, a config load is requested, and views keep showing loading until
        // a list arrives through onLocation or onEvent.
        if (locations == null) {
            configUseCase.loadConfig(true);
        }
    }

    @Override
    protected void onSubscribe(LocationView subscriber) {
        super.onSubscribe(subscriber);
        onLocations(subscriber);
        onShowAddMoreLocations(subscriber);
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        eventUseCase.unsubscribe(this);
        locationUseCase.unsubscribe(this);
        userUseCase.unsubscribe(this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Example: three addMoreLocations calls while the rating is not YES bring the counter to
        // 3, so the next RATE_LATER_SELECTED passes this check; after only two clicks the event is
        // ignored.
        if (Event.RATE_LATER_SELECTED == event
                && addMoreLocationClicked >= 3) {
            eventUseCase.event(Event.RATE_CANCELED);
            // The full config list is applied, with the add-more control hidden (false), only when
            // the "rate_canceled" pre-action reports SUCCESS; onPostAction is called whatever the
            // result.
            injectionModel.onPreAction("rate_canceled", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String name, @NonNull Injection.Result result) {
                    super.onFinish(name, result);
                    if (Injection.Result.SUCCESS == result) {
                        setLocations(configUseCase.getConfig().getFullLocations(), false);
                    }
                    injectionModel.onPostAction(name);
                }
            });
        }
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location location) {
        selected = location;
        // The add-more flag is re-read from the application use case on every location change
        // rather than kept from activation, so a setAddMoreLocations(false) made in
        // addMoreLocations is reflected here.
        setLocations(locations, applicationUseCase.isAddMoreLocations());
    }

    @Override
    public void onUser(@NonNull User user) {
        userType = user.getType();
        // Only the add-more control depends on the user type, so only that part is pushed again.
        notify(new Notifier<LocationView>() {
            @Override
            public void accept(LocationView subscriber) {
                onShowAddMoreLocations(subscriber);
            }
        });
    }

    /**
     * The event is recorded before the location changes, and the view is not updated here
     * directly.
     */
    public void setLocation(@NonNull Location location) {
        eventUseCase.event(Event.LOCATION_SELECTED);
        locationUseCase.setLocation(location);
    }

    /**
     * Returns true when the caller should show the rating dialog. With Rate.YES, the add-more
     * option is switched off, the full config list is handed to the location use case, and false
     * is returned. Any other rating counts the click toward the threshold in onEvent and returns
     * true.
     */
    public boolean addMoreLocations() {
        boolean isDialogVisible = false;
        eventUseCase.event(Event.ADD_MORE_LOCATIONS_CLICKED);
        if (Rate.YES == applicationUseCase.getRate()) {
            applicationUseCase.setAddMoreLocations(false);
            locationUseCase.setLocations(configUseCase.getConfig().getFullLocations());
        } else {
            addMoreLocationClicked++;
            isDialogVisible = true;
        }
        return isDialogVisible;
    }

    private void setLocations(Location[] locations, boolean showAddMoreLocations) {
        // Both fields are stored before notifying because the notifier reads the fields, not these
        // arguments.
        this.locations = locations;
        this.showAddMoreLocations = showAddMoreLocations;
        notify(new Notifier<LocationView>() {
            @Override
            public void accept(LocationView subscriber) {
                onLocations(subscriber);
                onShowAddMoreLocations(subscriber);
            }
        });
    }

    private void onLocations(LocationView view) {
        if (locations == null) {
            view.onLocationsLoading();
        } else {
            view.onLocations(locations, selected);
        }
    }

    private void onShowAddMoreLocations(LocationView view) {
        // True only when locations are loaded, the user type is free and the flag is set; for
        // example, a loaded list for a free user with the flag false hides the control, and so
        // does a null list.
        view.onShowAddMoreLocations(locations != null
                && UserType.isFree(userType)
                && showAddMoreLocations);
    }
}
