/*
 * Builds one shared Gson when the class loads and cannot itself be instantiated. Each config type
 * has its own mapper. InjectionData and ActionData, which are abstract, go through a KindMapper.
 * On read, it maps the "type" string to a concrete class. On write, it adds that string back, so a
 * stored config reads back into the same subclasses.
 */
package com.selrorex.model.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.injection.BlockInjectionData;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.config.injection.TimerInjectionData;
import com.selrorex.model.config.injection.action.ActionData;
import com.selrorex.model.config.injection.action.BrowserActionData;
import com.selrorex.model.config.injection.action.InterstitialActionData;
import com.selrorex.model.config.injection.action.RewardedVideoActionData;
import com.selrorex.model.config.mapper.AdsConfigMapper;
import com.selrorex.model.config.mapper.ConfigMapper;
import com.selrorex.model.config.mapper.LaunchConfigMapper;
import com.selrorex.model.config.mapper.LocationMapper;
import com.selrorex.model.config.mapper.LocationsConfigMapper;
import com.selrorex.model.config.mapper.PreferencesConfigMapper;
import com.selrorex.model.config.mapper.SessionTimerConfigMapper;
import com.selrorex.model.config.mapper.TrackingConfigMapper;
import com.selrorex.model.config.mapper.VpnClientsConfigMapper;
import com.selrorex.model.timer.SessionTimerConfig;
import com.selrorex.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The Gson that reads a Config from the server and writes and reads the stored copy.
 */
public final class ConfigRepository {

    /**
     * A Gson is thread-safe once created, so one static instance serves all callers. A new
     * injection or action subclass needs a kind entry here; for example {"type":"timer",...}
     * becomes a TimerInjectionData, but an unlisted type cannot be read.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Config.class, new ConfigMapper())
            .registerTypeAdapter(LaunchConfig.class, new LaunchConfigMapper())
            .registerTypeAdapter(TrackingConfig.class, new TrackingConfigMapper())
            .registerTypeAdapter(AdsConfig.class, new AdsConfigMapper())
            .registerTypeAdapter(PreferencesConfig.class, new PreferencesConfigMapper())
            .registerTypeAdapter(SessionTimerConfig.class, new SessionTimerConfigMapper())
            .registerTypeAdapter(VpnClientsConfig.class, new VpnClientsConfigMapper())
            .registerTypeAdapter(LocationsConfig.class, new LocationsConfigMapper())
            .registerTypeAdapter(Location.class, new LocationMapper())
            .registerTypeAdapter(InjectionData.class, new KindMapper<InjectionData>()
                    .kind("block", BlockInjectionData.class)
                    .kind("timer", TimerInjectionData.class))
            .registerTypeAdapter(ActionData.class, new KindMapper<ActionData>()
                    .kind("interstitial", InterstitialActionData.class)
                    .kind("rewarded_video", RewardedVideoActionData.class)
                    .kind("browser", BrowserActionData.class))
            .create();

    private ConfigRepository() {
    }

    /**
     * Picks the class of an abstract value by its "type" key, and writes that key back.
     */
    private static final class KindMapper<T> implements JsonDeserializer<T>, JsonSerializer<T> {
        private static final String KEY_TYPE = "type";

        /**
         * One class per name; registering a name twice keeps the last class. HashMap gives
         * serialize no fixed order to scan in.
         */
        private final Map<String, Class<? extends T>> kinds = new HashMap<>();

        /**
         * Returns this so the registrations chain inside the builder expression.
         */
        KindMapper<T> kind(String name, Class<? extends T> type) {
            kinds.put(name, type);
            return this;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The name is taken from the same JSON object that is then read in full.
            String name = GsonUtils.getAsString(json, KEY_TYPE);
            Class<? extends T> type = kinds.get(name);
            // An unregistered name, such as "banner" for InjectionData, throws instead of yielding
            // null, so the read stops unless a caller catches it.
            if (type == null) {
                throw new JsonParseException("Unknown " + KEY_TYPE + ": " + name);
            }
            // Reading as the concrete subclass rather than T bypasses this mapper. Only the base
            // type is registered, so asking for T here would call deserialize again without end.
            return context.deserialize(json, type);
        }

        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            // Writing as the runtime class likewise bypasses this mapper and emits the subclass's
            // own fields.
            JsonElement json = context.serialize(src, src.getClass());
            // The scan finds the name by class; if one class sat under two names, both would be
            // written in turn and the last one visited would remain.
            for (Map.Entry<String, Class<? extends T>> entry : kinds.entrySet()) {
                if (entry.getValue() == src.getClass()) {
                    // Added after the fields, so it replaces any field also written as "type"; a
                    // BrowserActionData becomes {"urls":[...],"type":"browser"}.
                    json.getAsJsonObject().addProperty(KEY_TYPE, entry.getKey());
                }
            }
            // A class with no registered name is written without "type", and the deserialize step
            // above then throws on it.
            return json;
        }
    }
}
