/*
 * The "ads" section of the config, read and written by AdsConfigMapper: the networks, the two
 * banner slots and the settings the interstitial and rewarded video monitors follow.
 */
package com.selrorex.model.ads;

import android.support.annotation.Nullable;

import java.util.Map;

public final class AdsConfig {

    private Map<AdNetwork.Type, AdNetwork> networks;
    @Nullable
    private BannerAd bannerAd;
    @Nullable
    private BannerAd disconnectBannerAd;
    private long intervalMillis;
    @Nullable
    private String clearTopWindowColor;
    private long coverDurationMillis;
    private boolean showOnScreenOff;

    public Map<AdNetwork.Type, AdNetwork> getNetworks() {
        return networks;
    }

    public void setNetworks(Map<AdNetwork.Type, AdNetwork> networks) {
        this.networks = networks;
    }

    @Nullable
    public BannerAd getBannerAd() {
        return bannerAd;
    }

    public void setBannerAd(@Nullable BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Nullable
    public BannerAd getDisconnectBannerAd() {
        return disconnectBannerAd;
    }

    public void setDisconnectBannerAd(@Nullable BannerAd disconnectBannerAd) {
        this.disconnectBannerAd = disconnectBannerAd;
    }

    /**
     * Least time from one shown ad to the next, unless the action forces the show.
     */
    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Nullable
    public String getClearTopWindowColor() {
        return clearTopWindowColor;
    }

    public void setClearTopWindowColor(@Nullable String clearTopWindowColor) {
        this.clearTopWindowColor = clearTopWindowColor;
    }

    /**
     * How long CoverActivity covers the app's screen under an interstitial; 0 shows no cover.
     */
    public long getCoverDurationMillis() {
        return coverDurationMillis;
    }

    public void setCoverDurationMillis(long coverDurationMillis) {
        this.coverDurationMillis = coverDurationMillis;
    }

    public boolean isShowOnScreenOff() {
        return showOnScreenOff;
    }

    public void setShowOnScreenOff(boolean showOnScreenOff) {
        this.showOnScreenOff = showOnScreenOff;
    }
}
