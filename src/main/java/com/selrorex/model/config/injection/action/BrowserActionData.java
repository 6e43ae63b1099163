/*
 * KindMapper reads this class for "type" "browser"; urls stays null when the key is missing.
 */
package com.selrorex.model.config.injection.action;

import com.google.gson.annotations.SerializedName;

/**
 * URLs opened one per run.
 */
public final class BrowserActionData implements ActionData {
    @SerializedName("urls")
    private String[] urls;

    public String[] getUrls() {
        return urls;
    }
}
