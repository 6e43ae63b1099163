/*
 * Converts an AdsConfig to and from a JSON object by hand, key by key, as a Gson type adapter.
 * Nested banners and each network go back through the Gson context, while plain values are read
 * through GsonUtils helpers. The networks object becomes a map keyed by AdNetwork.Type. Only
 * AD_MOB entries are handled in either direction: other known types are skipped, and unknown keys
 * are logged and dropped.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.ads.AdMobNetwork;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.ads.BannerAd;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class AdsConfigMapper implements JsonDeserializer<AdsConfig>,
        JsonSerializer<AdsConfig> {
    /**
     * Each JSON key name is used by both deserialize and serialize, so renaming one changes both
     * the format that is read and the format that is written.
     */
    private static final String KEY_NETWORKS = "networks";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_DISCONNECT_BANNER = "disconnectBanner";
    private static final String KEY_INTERVAL_MILLIS = "intervalMillis";
    private static final String KEY_CLEAR_TOP_WINDOW_COLOR = "clearTopWindowColor";
    private static final String KEY_COVER_DURATION_MILLIS = "coverDurationMillis";
    private static final String KEY_SHOW_ON_SCREEN_OFF = "showOnScreenOff";

    @Override
    public AdsConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        AdsConfig config = new AdsConfig();
        // Any input that is not an object, including null or an array, yields an AdsConfig with no
        // fields set rather than an error.
        if (json instanceof JsonObject) {
            final JsonObject jsonConfig = (JsonObject) json;
            // Calls the private map overload rather than the context, so the networks object gets
            // the per-type handling below.
            config.setNetworks(deserialize(jsonConfig.get(KEY_NETWORKS), context));
            // Both banners are handed to the context, so any adapter registered for BannerAd
            // applies; a missing key passes null, which Gson turns into a null banner.
            config.setBannerAd(context.<BannerAd>deserialize(jsonConfig.get(KEY_BANNER),
                    BannerAd.class));
            config.setDisconnectBannerAd(context.<BannerAd>deserialize(jsonConfig.get
                    (KEY_DISCONNECT_BANNER), BannerAd.class));
            config.setIntervalMillis(GsonUtils.getAsLong(jsonConfig, KEY_INTERVAL_MILLIS));
            config.setClearTopWindowColor(GsonUtils.getAsString(jsonConfig,
                    KEY_CLEAR_TOP_WINDOW_COLOR));
            config.setCoverDurationMillis(GsonUtils.getAsLong(jsonConfig,
                    KEY_COVER_DURATION_MILLIS));
            config.setShowOnScreenOff(GsonUtils.getAsBoolean(jsonConfig,
                    KEY_SHOW_ON_SCREEN_OFF));
        }
        return config;
    }

    @Override
    public JsonElement serialize(AdsConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();
        jsonConfig.add(KEY_NETWORKS, serialize(src.getNetworks(), context));
        jsonConfig.add(KEY_BANNER, context.serialize(src.getBannerAd(), BannerAd.class));
        jsonConfig.add(KEY_DISCONNECT_BANNER, context.serialize(src.getDisconnectBannerAd(),
                BannerAd.class));
        // A null color string is written as JSON null, so the key is still present in the output.
        jsonConfig.addProperty(KEY_INTERVAL_MILLIS, src.getIntervalMillis());
        jsonConfig.addProperty(KEY_CLEAR_TOP_WINDOW_COLOR, src.getClearTopWindowColor());
        jsonConfig.addProperty(KEY_COVER_DURATION_MILLIS, src.getCoverDurationMillis());
        jsonConfig.addProperty(KEY_SHOW_ON_SCREEN_OFF, src.isShowOnScreenOff());
        return jsonConfig;
    }

    /**
     * Builds the network map from an object whose keys are AdNetwork.Type constant names, e.g.
     * {"AD_MOB": {...}} gives one entry keyed AD_MOB. Any input that is not an object gives an
     * empty map, never null.
     */
    private Map<AdNetwork.Type, AdNetwork> deserialize(JsonElement json,
                                                       JsonDeserializationContext context)
            throws JsonParseException {
        final Map<AdNetwork.Type, AdNetwork> networks = new HashMap<>();
        if (json instanceof JsonObject) {
            final JsonObject jsonObject = (JsonObject) json;
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                try {
                    // valueOf is case-sensitive and throws IllegalArgumentException for any key
                    // that is not exactly a constant name, such as "ad_mob"; the catch below turns
                    // that into a skipped entry.
                    final AdNetwork.Type type = AdNetwork.Type.valueOf(entry.getKey());
                    // Types without a case here are left out of the map without any message, so a
                    // new network type needs a case both here and in serialize.
                    switch (type) {
                        case AD_MOB:
                            networks.put(type, context.<AdMobNetwork>deserialize(entry.getValue(),
                                    AdMobNetwork.class));
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return networks;
    }

    private JsonElement serialize(Map<AdNetwork.Type, AdNetwork> networks,
                                  JsonSerializationContext context)
            throws JsonParseException {
        final JsonObject jsonNetworks = new JsonObject();
        // A null map is written as an empty object, which reads back as the empty map that
        // deserialize builds for a missing key.
        if (networks != null) {
            for (Map.Entry<AdNetwork.Type, AdNetwork> entry : networks.entrySet()) {
                switch (entry.getKey()) {
                    case AD_MOB:
                        // Keys are written with name(), the exact form valueOf expects when the
                        // JSON is read back.
                        jsonNetworks.add(entry.getKey().name(), context.serialize(entry.getValue(),
                                AdMobNetwork.class));
                        break;
                }
            }
        }
        return jsonNetworks;
    }
}
