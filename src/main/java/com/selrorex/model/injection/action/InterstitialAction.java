/*
 * Shows an interstitial ad through InterstitialModel and turns the view's state and listener
 * events into Action statuses. switchProvider picks an AdProvider from the configured list,
 * replacing the current InterstitialView when the choice changes and loading it when preload is
 * set; it runs on activation, when onAction finds no view, and after an ad fails or closes.
 * onAction asks the model to show the view, subscribes a StatusListener bound to the caller's
 * callback, and reports PREPARE or START from the current state, or ERROR when nothing can be
 * shown. The listener later delivers START, SUCCESS or ERROR.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.InterstitialState;
import com.selrorex.model.ads.interstitial.InterstitialView;
import com.selrorex.model.ads.interstitial.ShowBehavior;
import com.selrorex.utils.Objects;

public final class InterstitialAction implements Action {
    private final InterstitialModel model;
    private final AdProvider[] providers;
    private final long delayMillis;
    private final long timeoutMillis;
    private final boolean preload;
    private final boolean showForce;
    private final ShowBehavior showBehavior;
    private final boolean showOnlyLoaded;
    /**
     * Subscription of the newest StatusListener; replaced each time onAction gets a non-null
     * result from show.
     */
    private Subscription statusSubscription;
    /**
     * View for the current provider; null before a provider is chosen or after the view is
     * destroyed.
     */
    private InterstitialView interstitialView;
    private AdProvider provider;

    public InterstitialAction(
            @NonNull InterstitialModel model,
            boolean preload,
            boolean showForce,
            @NonNull ShowBehavior showBehavior,
            boolean showOnlyLoaded,
            long delayMillis,
            long timeoutMillis,
            @Nullable AdProvider[] providers
    ) {
        this.model = model;
        this.preload = preload;
        this.showForce = showForce;
        this.showBehavior = showBehavior;
        this.showOnlyLoaded = showOnlyLoaded;
        this.delayMillis = delayMillis;
        this.timeoutMillis = timeoutMillis;
        this.providers = providers;
    }

    @Override
    public void onActive() {
        switchProvider();
    }

    @Override
    public void onAction(@Nullable Callback callback) {
        if (interstitialView != null) {
            // A null result from show skips subscribing and ends in ERROR below.
            if (model.show(interstitialView, showForce, showBehavior, showOnlyLoaded, delayMillis, timeoutMillis) != null) {
                if (statusSubscription != null) {
                    // Drops the previous call's listener, so only the newest callback receives
                    // events from this view.
                    statusSubscription.unsubscribe();
                }
                statusSubscription = interstitialView.subscribe(new StatusListener(callback));
                // The state read right after show picks the first status: LOADING or LOADED report
                // PREPARE and leave the rest to the listener, SHOW reports START, and any other
                // state ends in ERROR with the listener still subscribed.
                switch (interstitialView.getState()) {
                    case LOADING:
                    case LOADED: {
                        if (callback != null) {
                            callback.onStatus(Status.PREPARE);
                        }
                        return;
                    }
                    case SHOW: {
                        if (callback != null) {
                            callback.onStatus(Status.START);
                        }
                        return;
                    }
                    default:
                        break;
                }
            }
        } else {
            // With no view, provider selection is retried for the next call, but this call still
            // reports ERROR.
            switchProvider();
        }
        if (callback != null) {
            callback.onStatus(Status.ERROR);
        }
    }

    @Override
    public void onInactive() {
        // A view that is still showing is not destroyed, so the ad on screen stays up; it remains
        // assigned for switchProvider to keep or replace later.
        if (interstitialView != null && InterstitialState.SHOW != interstitialView.getState()) {
            interstitialView.destroy();
            interstitialView = null;
        }
    }

    @Override
    public void cancel() {
        if (interstitialView != null) {
            // The subscription is left in place, so listener events raised after this still reach
            // the callback.
            interstitialView.cancel();
        }
    }

    private void switchProvider() {
        AdProvider p = AdProvider.chooseAdProvider(providers);
        // A changed provider destroys the old view; if the new choice is null, no new view is
        // obtained.
        if (!Objects.equals(provider, p) && interstitialView != null) {
            interstitialView.destroy();
            interstitialView = null;
        }
        provider = p;
        if (interstitialView == null && provider != null) {
            interstitialView = model.get(provider);
        }
        // Runs on every switch, including when the same view is kept.
        if (preload && interstitialView != null) {
            interstitialView.load();
        }
    }

    private final class StatusListener implements InterstitialView.Listener {
        private final Callback callback;

        private StatusListener(@Nullable Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onInterstitialViewLoaded(@NonNull InterstitialView interstitialView) {

        }

        @Override
        public void onInterstitialViewError(@NonNull InterstitialView interstitialView) {
            // Unsubscribes before reporting, so no later event from this view reaches the
            // callback.
            interstitialView.unsubscribe(this);
            if (callback != null) {
                callback.onStatus(Status.ERROR);
            }
            // Provider selection runs again, which may replace the view and preloads it when
            // enabled.
            switchProvider();
        }

        @Override
        public void onInterstitialViewOpened(@NonNull InterstitialView interstitialView) {
            if (callback != null) {
                callback.onStatus(Status.START);
            }
        }

        @Override
        public void onInterstitialViewClosed(@NonNull InterstitialView interstitialView) {
            interstitialView.unsubscribe(this);
            if (callback != null) {
                callback.onStatus(Status.SUCCESS);
            }
            // A close counts as SUCCESS however the ad was dismissed.
            switchProvider();
        }
    }
}
