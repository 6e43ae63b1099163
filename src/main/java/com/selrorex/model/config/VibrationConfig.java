package com.selrorex.model.config;

/**
 * Vibration on a user-started connect; the field names are the JSON keys.
 */
public final class VibrationConfig {
    private boolean enabled;
    private long duration;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }
}
