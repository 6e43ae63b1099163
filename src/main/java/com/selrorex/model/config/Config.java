/*
 * Holds the whole app configuration as one mutable bean that Gson turns to and from JSON, both for
 * the encrypted copy kept on the device and for the server response. The no-argument constructor
 * fills in defaults, so a fresh instance serves as the fallback configuration. Keys missing from
 * parsed JSON keep these constructor values. Nested settings live in their own holder objects,
 * which are read through getters and replaced whole through setters.
 */
package com.selrorex.model.config;

import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.application.Location;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.browser_popup.BrowserPopupConfig;
import com.selrorex.model.browser_popup.IBrowserPopupConfig;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.timer.SessionTimerConfig;

public class Config {
    /**
     * Stored next to the cached config by ConfigLocalRepository. When the stored number differs
     * from this one, the last load time is reset to 0, so the next loadConfig fetches from the
     * server regardless of the interval. Raising this number therefore forces one refresh on
     * devices that already hold a cached config.
     */
    public static final int VERSION = 6;

    /**
     * Server bases that loadConfig picks from at random. When this is null or empty, loadConfig
     * returns false without sending any request.
     */
    private String[] domains;
    private String userServiceDomain;
    private String whatIsMyIpUrl;
    /**
     * Minimum gap between remote loads. loadConfig compares it with the current time minus the
     * stored last load time.
     */
    private long loadIntervalMillis;
    private Location[] freeLocations;
    private Location[] fullLocations;
    private LaunchConfig launchConfig;
    private TrackingConfig trackingConfig;
    private AdsConfig adsConfig;
    private IBrowserPopupConfig browserPopupConfig;
    private VpnClientsConfig vpnClientsConfig;
    private WifiAlertConfig wifiAlertConfig;
    private IpAddressCheck ipAddressCheck;
    private SessionTimerConfig sessionTimerConfig;
    private BillingConfig billingConfig;
    private PreferencesConfig preferencesConfig;

    private InjectionData[] injections;

    /**
     * Fields not set here stay null: domains, userServiceDomain, both location lists,
     * ipAddressCheck and injections. Code that reads them must handle null.
     */
    public Config() {
        // Template URL with two brace placeholders, which are filled in elsewhere.
        setWhatIsMyIpUrl("https://whatismyip.li?data={loc_data}&utm_source={app}");
        // 3600000 ms = 60 × 60 × 1000, so remote loads are at least one hour apart.
        setLoadIntervalMillis(3600000L);
        setLaunchConfig(new LaunchConfig());
        setTrackingConfig(new TrackingConfig());
        setAdsConfig(new AdsConfig());
        setBrowserPopupConfig(new BrowserPopupConfig());
        setVpnClientsConfig(new VpnClientsConfig());
        setSessionTimerConfig(new SessionTimerConfig());
        setBillingConfig(new BillingConfig());
        setPreferencesConfig(new PreferencesConfig());
        setWifiAlertConfig(new WifiAlertConfig());
    }

    public String[] getDomains() {
        return domains;
    }

    public void setDomains(String[] domains) {
        this.domains = domains;
    }

    public String getUserServiceDomain() {
        return userServiceDomain;
    }

    public void setUserServiceDomain(String userServiceDomain) {
        this.userServiceDomain = userServiceDomain;
    }

    public String getWhatIsMyIpUrl() {
        return whatIsMyIpUrl;
    }

    public void setWhatIsMyIpUrl(String whatIsMyIpUrl) {
        this.whatIsMyIpUrl = whatIsMyIpUrl;
    }

    public long getLoadIntervalMillis() {
        return loadIntervalMillis;
    }

    public void setLoadIntervalMillis(long loadIntervalMillis) {
        this.loadIntervalMillis = loadIntervalMillis;
    }

    public Location[] getFreeLocations() {
        return freeLocations;
    }

    public void setFreeLocations(Location[] freeLocations) {
        this.freeLocations = freeLocations;
    }

    public Location[] getFullLocations() {
        return fullLocations;
    }

    public void setFullLocations(Location[] fullLocations) {
        this.fullLocations = fullLocations;
    }

    public LaunchConfig getLaunchConfig() {
        return launchConfig;
    }

    public void setLaunchConfig(LaunchConfig launchConfig) {
        this.launchConfig = launchConfig;
    }

    public TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }

    public void setTrackingConfig(TrackingConfig trackingConfig) {
        this.trackingConfig = trackingConfig;
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    public IBrowserPopupConfig getBrowserPopupConfig() {
        return browserPopupConfig;
    }

    public void setBrowserPopupConfig(IBrowserPopupConfig browserPopupConfig) {
        this.browserPopupConfig = browserPopupConfig;
    }

    public VpnClientsConfig getVpnClientsConfig() {
        return vpnClientsConfig;
    }

    public void setVpnClientsConfig(VpnClientsConfig vpnClientsConfig) {
        this.vpnClientsConfig = vpnClientsConfig;
    }

    public IpAddressCheck getIpAddressCheck() {
        return ipAddressCheck;
    }

    public void setIpAddressCheck(IpAddressCheck ipAddressCheck) {
        this.ipAddressCheck = ipAddressCheck;
    }

    public SessionTimerConfig getSessionTimerConfig() {
        return sessionTimerConfig;
    }

    public void setSessionTimerConfig(SessionTimerConfig sessionTimerConfig) {
        this.sessionTimerConfig = sessionTimerConfig;
    }

    public BillingConfig getBillingConfig() {
        return billingConfig;
    }

    public void setBillingConfig(BillingConfig billingConfig) {
        this.billingConfig = billingConfig;
    }

    public PreferencesConfig getPreferencesConfig() {
        return preferencesConfig;
    }

    public void setPreferencesConfig(PreferencesConfig preferencesConfig) {
        this.preferencesConfig = preferencesConfig;
    }

    public WifiAlertConfig getWifiAlertConfig() {
        return wifiAlertConfig;
    }

    public void setWifiAlertConfig(WifiAlertConfig wifiAlertConfig) {
        this.wifiAlertConfig = wifiAlertConfig;
    }

    public InjectionData[] getInjections() {
        return injections;
    }

    public void setInjections(InjectionData[] injections) {
        this.injections = injections;
    }
}
