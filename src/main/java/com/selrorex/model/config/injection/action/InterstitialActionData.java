/*
 * Carries the settings of an interstitial action, one of the ActionData forms an injection can
 * hold, as Gson binds them from JSON. It has flags for preloading, forced showing and showing only
 * loaded ads. It also has a free-form showBehavior string, a timeout and a delay in milliseconds,
 * and a list of providers.
 */
package com.selrorex.model.config.injection.action;

import com.google.gson.annotations.SerializedName;

public final class InterstitialActionData implements ActionData {
    @SuppressWarnings("WeakerAccess")
    @SerializedName("preload")
    private boolean preload;
    @SerializedName("showForce")
    private boolean showForce;
    /**
     * Kept as a raw string rather than an enum, so any value from the JSON is accepted here and
     * must be checked by whoever reads it.
     */
    @SerializedName("showBehavior")
    private String showBehavior;
    @SerializedName("showOnlyLoaded")
    private boolean showOnlyLoaded;
    /**
     * Both timing fields are in milliseconds; a missing key leaves them at 0.
     */
    @SerializedName("timeoutMillis")
    private long timeoutMillis;
    @SerializedName("delayMillis")
    private long delayMillis;
    /**
     * Stays null, not an empty array, when the JSON has no "providers" key.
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

    public String getShowBehavior() {
        return showBehavior;
    }

    public void setShowBehavior(String showBehavior) {
        this.showBehavior = showBehavior;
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
