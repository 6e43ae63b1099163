package com.selrorex.model.config;

/**
 * Whether switching off asks first; the field name is the JSON key.
 */
public final class DisconnectAlertConfig {
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }
}
