/*
 * Thin entry point for interstitial ads. show passes its arguments unchanged to the monitor and
 * returns the subscription it gives, which may be null. get asks the factory for a view for the
 * given provider.
 */
package com.selrorex.model.ads.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.AdProvider;

public final class InterstitialModel {

    private final Factory factory;
    private final InterstitialMonitor monitor;

    public InterstitialModel(@NonNull Factory factory, @NonNull InterstitialMonitor monitor) {
        this.factory = factory;
        this.monitor = monitor;
    }

    @Nullable
    public Subscription show(@NonNull InterstitialView interstitialView, boolean showForce, @NonNull ShowBehavior showBehavior, boolean showOnlyLoaded, long delayLoadingMillis, long timeoutLoadingMillis) {
        return monitor.show(interstitialView, showForce, showBehavior, showOnlyLoaded, delayLoadingMillis, timeoutLoadingMillis);
    }

    @Nullable
    public InterstitialView get(@NonNull AdProvider adProvider) {
        return factory.createInterstitialView(adProvider);
    }

    /**
     * An implementation may return null for a provider it cannot serve, and get passes that null
     * to its caller.
     */
    public interface Factory {
        @Nullable
        InterstitialView createInterstitialView(@NonNull AdProvider adProvider);
    }
}
