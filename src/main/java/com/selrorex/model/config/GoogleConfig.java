/*
 * Holds the Google tracking settings inside TrackingConfig. Without @SerializedName, Gson maps
 * JSON keys to the field names, so renaming a field changes the expected key. Absent keys leave
 * false, null or 0.
 */
package com.selrorex.model.config;

public final class GoogleConfig {

    private boolean enabled;

    private String analyticsId;

    private String referrerAnalyticsId;

    private int tagsCustomDimensionIndex;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public String getReferrerAnalyticsId() {
        return referrerAnalyticsId;
    }

    public void setReferrerAnalyticsId(String referrerAnalyticsId) {
        this.referrerAnalyticsId = referrerAnalyticsId;
    }

    public int getTagsCustomDimensionIndex() {
        return tagsCustomDimensionIndex;
    }

    public void setTagsCustomDimensionIndex(int tagsCustomDimensionIndex) {
        this.tagsCustomDimensionIndex = tagsCustomDimensionIndex;
    }
}
