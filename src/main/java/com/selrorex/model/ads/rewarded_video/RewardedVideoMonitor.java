/*
 * Decides whether a rewarded video may show and shows it: refused inside the config's interval
 * after the last shown video (unless forced) and while the screen is off (unless the config allows
 * it); loaded first unless only a loaded video may show.
 */
package com.selrorex.model.ads.rewarded_video;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.config.ConfigUseCase;

/**
 * Unlike InterstitialMonitor, it needs no resumed activity, keeps no waiting list and starts no
 * cover.
 */
public final class RewardedVideoMonitor {

    private final ConfigUseCase configUseCase;
    private final PowerManager powerManager;
    /**
     * elapsedRealtime of the last successful show; 0 means none yet and skips the interval check.
     */
    private long lastShowMillis;

    /**
     * Shared by every view: a load shows the video, while an error or a close ends that view's
     * subscription.
     */
    private final RewardedVideoView.Listener listener = new RewardedVideoView.SimpleListener() {
        @Override
        public void onRewardedVideoViewLoaded(@NonNull RewardedVideoView rewardedVideoView) {
            show(rewardedVideoView);
        }

        @Override
        public void onRewardedVideoViewError(@NonNull RewardedVideoView rewardedVideoView) {
            rewardedVideoView.unsubscribe(this);
        }

        @Override
        public void onRewardedVideoViewClosed(@NonNull RewardedVideoView rewardedVideoView) {
            rewardedVideoView.unsubscribe(this);
        }
    };

    public RewardedVideoMonitor(@NonNull Context context, @NonNull ConfigUseCase configUseCase) {
        this.configUseCase = configUseCase;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Returns null when refused, else the subscription of the shared listener.
     */
    @Nullable
    public Subscription show(@NonNull RewardedVideoView view, boolean showForce, boolean showOnlyLoaded, long delayLoadingMillis, long timeoutLoadingMillis) {
        AdsConfig config = configUseCase.getConfig().getAdsConfig();
        // Short-circuits, so load only runs once the interval and screen checks pass. With an
        // interval of 60000 ms and the last show 45000 ms ago, an unforced show is refused.
        if (!showForce && lastShowMillis > 0 && SystemClock.elapsedRealtime() - lastShowMillis < config.getIntervalMillis()
                || !config.isShowOnScreenOff() && !powerManager.isInteractive()
                || RewardedVideoState.LOADED != view.getState() && (showOnlyLoaded || !view.load(delayLoadingMillis, timeoutLoadingMillis))) {
            return null;
        }
        // Subscribed even when already loaded, so that the close callback can later unsubscribe
        // it.
        Subscription subscription = view.subscribe(listener);
        if (RewardedVideoState.LOADED == view.getState()) {
            show(view);
        }
        return subscription;
    }

    private void show(@NonNull RewardedVideoView view) {
        // Only a show that reports success starts a new interval; a failed one leaves
        // lastShowMillis as it was.
        if (view.show()) {
            lastShowMillis = SystemClock.elapsedRealtime();
        }
    }
}
