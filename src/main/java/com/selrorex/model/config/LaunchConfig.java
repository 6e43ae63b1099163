package com.selrorex.model.config;

import java.util.concurrent.TimeUnit;

/**
 * After this long away from the app (VPN off) the splash shows again on return.
 */
public final class LaunchConfig {
    private long unusedIntervalSeconds = TimeUnit.MINUTES.toSeconds(30);

    public long getUnusedIntervalSeconds() {
        return unusedIntervalSeconds;
    }

    public void setUnusedIntervalSeconds(long unusedIntervalSeconds) {
        this.unusedIntervalSeconds = unusedIntervalSeconds;
    }
}
