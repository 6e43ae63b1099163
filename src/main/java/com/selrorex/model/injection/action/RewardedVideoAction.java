/*
 * Shows a rewarded video through RewardedVideoModel and turns the view's state and listener events
 * into Action statuses. switchProvider chooses an AdProvider from the configured list, swaps out
 * the current RewardedVideoView when the choice changes and loads it when preload is set; it runs
 * on activation, when onAction has no view, and after a video fails or closes. onAction asks the
 * model to show the view, subscribes a StatusListener tied to the caller's callback, and reports
 * PREPARE or START from the view's state, or ERROR. Unlike the interstitial, a close reports
 * SUCCESS only when the video was rewarded, otherwise CANCEL.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoState;
import com.selrorex.model.ads.rewarded_video.RewardedVideoView;
import com.selrorex.utils.Objects;

public final class RewardedVideoAction implements Action {
    private final RewardedVideoModel model;
    private final AdProvider[] providers;
    private final long delayMillis;
    private final long timeoutMillis;
    private final boolean preload;
    private final boolean showForce;
    private final boolean showOnlyLoaded;
    /**
     * Subscription of the latest StatusListener; swapped on each onAction whose show call returns
     * non-null.
     */
    private Subscription statusSubscription;
    /**
     * View of the current provider; null until a provider is chosen and after it has been
     * destroyed.
     */
    private RewardedVideoView rewardedVideoView;
    private AdProvider provider;

    public RewardedVideoAction(
            @NonNull RewardedVideoModel model,
            boolean preload,
            boolean showForce,
            boolean showOnlyLoaded,
            long delayMillis,
            long timeoutMillis,
            @Nullable AdProvider[] providers
    ) {
        this.model = model;
        this.preload = preload;
        this.showForce = showForce;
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
        if (rewardedVideoView != null) {
            // If show returns null, no listener is subscribed and the call falls through to ERROR.
            if (model.show(rewardedVideoView, showForce, showOnlyLoaded, delayMillis, timeoutMillis) != null) {
                if (statusSubscription != null) {
                    // Removes the earlier listener, so events from this view reach only the newest
                    // callback.
                    statusSubscription.unsubscribe();
                }
                statusSubscription = rewardedVideoView.subscribe(new StatusListener(callback));
                // The state right after show decides the first status: LOADING or LOADED give
                // PREPARE, SHOW gives START, and other states give ERROR while the new listener
                // stays subscribed.
                switch (rewardedVideoView.getState()) {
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
            // Selection is retried so a later call may find a view; this call reports ERROR
            // regardless.
            switchProvider();
        }
        if (callback != null) {
            callback.onStatus(Status.ERROR);
        }
    }

    @Override
    public void onInactive() {
        // A video on screen is kept rather than destroyed, and stays assigned until switchProvider
        // keeps or replaces it.
        if (rewardedVideoView != null && RewardedVideoState.SHOW != rewardedVideoView.getState()) {
            rewardedVideoView.destroy();
            rewardedVideoView = null;
        }
    }

    @Override
    public void cancel() {
        if (rewardedVideoView != null) {
            // Cancelling leaves the listener subscribed, so events the view raises afterwards
            // still reach the callback.
            rewardedVideoView.cancel();
        }
    }

    private void switchProvider() {
        AdProvider p = AdProvider.chooseAdProvider(providers);
        // A different provider destroys the old view; a null choice leaves no view.
        if (!Objects.equals(provider, p) && rewardedVideoView != null) {
            rewardedVideoView.destroy();
            rewardedVideoView = null;
        }
        provider = p;
        if (rewardedVideoView == null && provider != null) {
            rewardedVideoView = model.get(provider);
        }
        // Loading is requested on every selection, even when the view is unchanged.
        if (preload && rewardedVideoView != null) {
            rewardedVideoView.load();
        }
    }

    private final class StatusListener implements RewardedVideoView.Listener {
        private final Callback callback;

        private StatusListener(@Nullable Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onRewardedVideoViewLoaded(@NonNull RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onRewardedVideoViewError(@NonNull RewardedVideoView rewardedVideoView) {
            // Unsubscribing first stops further events from this view reaching the callback.
            rewardedVideoView.unsubscribe(this);
            if (callback != null) {
                callback.onStatus(Status.ERROR);
            }
            switchProvider();
        }

        @Override
        public void onRewardedVideoViewOpened(@NonNull RewardedVideoView rewardedVideoView) {
            if (callback != null) {
                callback.onStatus(Status.START);
            }
        }

        @Override
        public void onRewardedVideoViewClosed(@NonNull RewardedVideoView rewardedVideoView) {
            rewardedVideoView.unsubscribe(this);
            if (callback != null) {
                // Under a BlockInjection whose pre-action lists only SUCCESS, an unrewarded close
                // (CANCEL) finishes the run as FAILURE.
                if (rewardedVideoView.isRewarded()) {
                    callback.onStatus(Status.SUCCESS);
                } else {
                    callback.onStatus(Status.CANCEL);
                }
            }
            // Re-runs selection, which can replace the view and preload it for the next onAction.
            switchProvider();
        }
    }
}
