/*
 * Holds an on flag and an application ID with plain getters and setters; they stay false and null
 * until set.
 */
package com.selrorex.model.config;

public final class FacebookConfig {
    private boolean enabled;
    private String applicationId;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
