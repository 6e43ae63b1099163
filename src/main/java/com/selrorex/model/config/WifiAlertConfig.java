package com.selrorex.model.config;

/**
 * The notification on Wi-Fi with the VPN off; the field names are the JSON keys.
 */
public final class WifiAlertConfig {
    private boolean enable;
    private String title;
    private String message;
    private long intervalSeconds;
    private long unusedIntervalSeconds;

    public boolean isEnable() {
        return enable;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public long getUnusedIntervalSeconds() {
        return unusedIntervalSeconds;
    }
}
