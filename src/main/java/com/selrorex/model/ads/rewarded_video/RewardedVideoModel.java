/*
 * Thin entry point for rewarded video ads. show passes its arguments unchanged to the monitor and
 * returns the subscription it gives, which may be null. get asks the factory for a view for the
 * given provider.
 */
package com.selrorex.model.ads.rewarded_video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.AdProvider;

public final class RewardedVideoModel {

    private final Factory factory;
    private final RewardedVideoMonitor monitor;

    public RewardedVideoModel(@NonNull Factory factory, @NonNull RewardedVideoMonitor monitor) {
        this.factory = factory;
        this.monitor = monitor;
    }

    @Nullable
    public Subscription show(@NonNull RewardedVideoView rewardedVideoView, boolean showForce, boolean showOnlyLoaded, long delayLoadingMillis, long timeoutLoadingMillis) {
        return monitor.show(rewardedVideoView, showForce, showOnlyLoaded, delayLoadingMillis, timeoutLoadingMillis);
    }

    @Nullable
    public RewardedVideoView get(@NonNull AdProvider adProvider) {
        return factory.createRewardedVideoView(adProvider);
    }

    /**
     * An implementation may return null for a provider it cannot serve, and get passes that null
     * to its caller.
     */
    public interface Factory {
        @Nullable
        RewardedVideoView createRewardedVideoView(@NonNull AdProvider adProvider);
    }
}
