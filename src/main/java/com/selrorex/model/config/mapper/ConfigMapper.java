/*
 * Maps the top-level Config to and from a JSON object as a Gson adapter. Deserialization reads a
 * few plain values through GsonUtils and hands every nested section to the Gson context, so any
 * adapter registered for that section's class does the detailed work. Serialization writes the
 * same keys back in the same order. Each section is passed under the same class it was read as, so
 * both directions stay symmetric.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.application.Location;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.browser_popup.BrowserPopupConfig;
import com.selrorex.model.browser_popup.IBrowserPopupConfig;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.IpAddressCheck;
import com.selrorex.model.config.LaunchConfig;
import com.selrorex.model.config.PreferencesConfig;
import com.selrorex.model.config.TrackingConfig;
import com.selrorex.model.config.WifiAlertConfig;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.timer.SessionTimerConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ConfigMapper implements JsonDeserializer<Config>, JsonSerializer<Config> {
    /**
     * Some JSON keys differ from the Config properties they fill: "protocols" holds the VPN
     * clients config, "timer" the session timer and "purchases" the billing config.
     */
    private static final String KEY_DOMAINS = "domains";
    private static final String KEY_USER_SERVICE_DOMAIN = "userServiceDomain";
    private static final String KEY_WHAT_IS_MY_IP_URL = "whatIsMyIpUrl";
    private static final String KEY_LOAD_INTERVAL_MILLIS = "loadIntervalMillis";
    private static final String KEY_FREE_LOCATIONS = "freeLocations";
    private static final String KEY_FULL_LOCATIONS = "fullLocations";
    private static final String KEY_LAUNCH_CONFIG = "launch";
    private static final String KEY_TRACKING_CONFIG = "tracking";
    private static final String KEY_ADS_CONFIG = "ads";
    private static final String KEY_BROWSER_POPUP_CONFIG = "browserPopup";
    private static final String KEY_VPN_CLIENTS_CONFIG = "protocols";
    private static final String KEY_IP_ADDRESS_CHECK = "ipAddressCheck";
    private static final String KEY_TIMER_CONFIG = "timer";
    private static final String KEY_BILLING_CONFIG = "purchases";
    private static final String KEY_PREFERENCES_CONFIG = "preferences";
    private static final String KEY_WIFI_ALERT_CONFIG = "wifiAlert";
    private static final String KEY_INJECTIONS = "injections";

    @Override
    public Config deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final Config config = new Config();
        // Input that is not an object returns a Config with every field left at its default
        // instead of throwing.
        if (json instanceof JsonObject) {
            final JsonObject jsonConfig = (JsonObject) json;
            // getAsJsonArray expects "domains" to be an array when present; a missing key gives
            // null, which the context turns into a null array.
            config.setDomains((String[]) context.deserialize(jsonConfig.getAsJsonArray(KEY_DOMAINS),
                    String[].class));
            config.setUserServiceDomain(GsonUtils.getAsString(jsonConfig, KEY_USER_SERVICE_DOMAIN));
            config.setWhatIsMyIpUrl(GsonUtils.getAsString(jsonConfig, KEY_WHAT_IS_MY_IP_URL));
            config.setLoadIntervalMillis(GsonUtils.getAsLong(jsonConfig, KEY_LOAD_INTERVAL_MILLIS));
            // Free and full location lists share the Location[] type, so any adapter registered
            // for Location is applied to each element of both.
            config.setFreeLocations(context.<Location[]>deserialize(jsonConfig.get
                            (KEY_FREE_LOCATIONS),
                    Location[].class));
            config.setFullLocations(context.<Location[]>deserialize(jsonConfig.get
                            (KEY_FULL_LOCATIONS),
                    Location[].class));
            config.setLaunchConfig(context.<LaunchConfig>deserialize(jsonConfig.get
                            (KEY_LAUNCH_CONFIG),
                    LaunchConfig.class));
            config.setTrackingConfig(context.<TrackingConfig>deserialize(jsonConfig.get
                            (KEY_TRACKING_CONFIG),
                    TrackingConfig.class));
            // Naming AdsConfig.class lets a registered AdsConfig adapter take over the "ads"
            // object.
            config.setAdsConfig(context.<AdsConfig>deserialize(jsonConfig.get(KEY_ADS_CONFIG),
                    AdsConfig.class));
            // The setter accepts the interface IBrowserPopupConfig, but the concrete
            // BrowserPopupConfig class is named so that Gson has a type it can construct.
            config.setBrowserPopupConfig(context.<IBrowserPopupConfig>deserialize(jsonConfig.get
                            (KEY_BROWSER_POPUP_CONFIG),
                    BrowserPopupConfig.class));
            config.setVpnClientsConfig(context.<VpnClientsConfig>deserialize(jsonConfig.get
                            (KEY_VPN_CLIENTS_CONFIG),
                    VpnClientsConfig.class));
            config.setIpAddressCheck(context.<IpAddressCheck>deserialize(jsonConfig.get
                            (KEY_IP_ADDRESS_CHECK),
                    IpAddressCheck.class));
            config.setSessionTimerConfig(context.<SessionTimerConfig>deserialize(jsonConfig.get
                            (KEY_TIMER_CONFIG),
                    SessionTimerConfig.class));
            config.setBillingConfig(context.<BillingConfig>deserialize(jsonConfig.get
                            (KEY_BILLING_CONFIG),
                    BillingConfig.class));
            config.setPreferencesConfig(context.<PreferencesConfig>deserialize(jsonConfig.get
                            (KEY_PREFERENCES_CONFIG),
                    PreferencesConfig.class));
            config.setWifiAlertConfig(context.<WifiAlertConfig>deserialize(jsonConfig.get
                            (KEY_WIFI_ALERT_CONFIG),
                    WifiAlertConfig.class));
            // With InjectionData[] as the target, Gson builds plain InjectionData elements. The
            // pre and post hooks of BlockInjectionData are filled only if an adapter registered
            // for InjectionData creates that subclass.
            config.setInjections(context.<InjectionData[]>deserialize(jsonConfig.get
                            (KEY_INJECTIONS),
                    InjectionData[].class));
        }
        return config;
    }

    @Override
    public JsonElement serialize(Config src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonConfig = new JsonObject();
        // Each nested section is serialized through the context with an explicit class, so the
        // adapter registered for that class is used.
        jsonConfig.add(KEY_DOMAINS, context.serialize(src.getDomains(), String[].class));
        jsonConfig.addProperty(KEY_USER_SERVICE_DOMAIN, src.getUserServiceDomain());
        jsonConfig.addProperty(KEY_WHAT_IS_MY_IP_URL, src.getWhatIsMyIpUrl());
        jsonConfig.addProperty(KEY_LOAD_INTERVAL_MILLIS, src.getLoadIntervalMillis());
        jsonConfig.add(KEY_FREE_LOCATIONS, context.serialize(src.getFreeLocations(),
                Location[].class));
        jsonConfig.add(KEY_FULL_LOCATIONS, context.serialize(src.getFullLocations(),
                Location[].class));
        jsonConfig.add(KEY_LAUNCH_CONFIG, context.serialize(src.getLaunchConfig(),
                LaunchConfig.class));
        jsonConfig.add(KEY_TRACKING_CONFIG, context.serialize(src.getTrackingConfig(),
                TrackingConfig.class));
        jsonConfig.add(KEY_ADS_CONFIG, context.serialize(src.getAdsConfig(), AdsConfig.class));
        // BrowserPopupConfig.class is named here to match deserialize, so the written shape is the
        // one that reading expects.
        jsonConfig.add(KEY_BROWSER_POPUP_CONFIG, context.serialize(src.getBrowserPopupConfig(),
                BrowserPopupConfig.class));
        jsonConfig.add(KEY_VPN_CLIENTS_CONFIG, context.serialize(src.getVpnClientsConfig(),
                VpnClientsConfig.class));
        jsonConfig.add(KEY_IP_ADDRESS_CHECK, context.serialize(src.getIpAddressCheck(),
                IpAddressCheck.class));
        jsonConfig.add(KEY_TIMER_CONFIG, context.serialize(src.getSessionTimerConfig(),
                SessionTimerConfig.class));
        jsonConfig.add(KEY_BILLING_CONFIG, context.serialize(src.getBillingConfig(),
                BillingConfig.class));
        jsonConfig.add(KEY_PREFERENCES_CONFIG, context.serialize(src.getPreferencesConfig(),
                PreferencesConfig.class));
        jsonConfig.add(KEY_WIFI_ALERT_CONFIG, context.serialize(src.getWifiAlertConfig(),
                WifiAlertConfig.class));
        jsonConfig.add(KEY_INJECTIONS, context.serialize(src.getInjections(),
                InjectionData[].class));
        return jsonConfig;
    }
}
