package com.selrorex.model.config.injection;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the config's "injections"; ConfigRepository picks the subclass by "type".
 */
public abstract class InjectionData {
    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
