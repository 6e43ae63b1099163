/*
 * Holds the settings of a rewarded video action, another ActionData form, as Gson binds them from
 * JSON. It has the same preload, forced show, loaded-only, timeout, delay and provider fields as
 * InterstitialActionData, but no showBehavior string. The two classes share no base class here, so
 * a field added to one is not added to the other.
 */
package com.selrorex.model.config.injection.action;

import com.google.gson.annotations.SerializedName;

public final class RewardedVideoActionData implements ActionData {
    @SuppressWarnings("WeakerAccess")
    @SerializedName("preload")
    private boolean preload;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("showForce")
    private boolean showForce;
    @SerializedName("showOnlyLoaded")
    private boolean showOnlyLoaded;
    /**
     * Timeout and delay are in milliseconds, read as longs, and are 0 when absent.
     */
    @SerializedName("timeoutMillis")
    private long timeoutMillis;
    @SerializedName("delayMillis")
    private long delayMillis;
    /**
     * Left null, not empty, when "providers" is missing.
     */
    @SerializedName("providers")
    private ProviderData[] providers;

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isShowForce() {
        return showForce;
    }

    public void setShowForce(boolean showForce) {
        this.showForce = showForce;
    }

    public boolean isShowOnlyLoaded() {
        return showOnlyLoaded;
    }

    public void setShowOnlyLoaded(boolean showOnlyLoaded) {
        this.showOnlyLoaded = showOnlyLoaded;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public ProviderData[] getProviders() {
        return providers;
    }

    public void setProviders(ProviderData[] providers) {
        this.providers = providers;
    }
}
