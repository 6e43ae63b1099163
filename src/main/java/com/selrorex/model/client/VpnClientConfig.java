package com.selrorex.model.client;

/**
 * Read by Gson through its subclasses: the field name is the JSON key.
 */
public abstract class VpnClientConfig {
    private String userPrefix;

    public VpnClientConfig(String userPrefix) {
        this.userPrefix = userPrefix;
    }

    public String getUserPrefix() {
        return userPrefix;
    }
}
