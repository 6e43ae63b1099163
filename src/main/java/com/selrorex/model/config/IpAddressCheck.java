/*
 * Holds the settings for checking the device's IP address: an on/off switch, a URL, an initial
 * delay, a connect timeout, and how often and how many times to repeat. Config leaves it null
 * unless the server sends it, and ConfigUseCase.merge does not fill it.
 */
package com.selrorex.model.config;

import com.google.gson.annotations.SerializedName;

public class IpAddressCheck {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("url")
    private String url;

    @SerializedName("delayMillis")
    private long delayMillis;

    @SerializedName("connectTimeoutMillis")
    private long connectTimeoutMillis;

    @SerializedName("repeatIntervalMillis")
    private long repeatIntervalMillis;

    /**
     * When missing from the JSON, this and the other primitive fields read as 0 or false.
     */
    @SerializedName("repeatMaxCount")
    private int repeatMaxCount;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(long connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public long getRepeatIntervalMillis() {
        return repeatIntervalMillis;
    }

    public void setRepeatIntervalMillis(long repeatIntervalMillis) {
        this.repeatIntervalMillis = repeatIntervalMillis;
    }

    public int getRepeatMaxCount() {
        return repeatMaxCount;
    }

    public void setRepeatMaxCount(int repeatMaxCount) {
        this.repeatMaxCount = repeatMaxCount;
    }
}
