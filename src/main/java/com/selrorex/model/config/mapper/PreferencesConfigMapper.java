/*
 * Converts PreferencesConfig to and from a JSON object for Gson, with the same seven key constants
 * used in both directions, so renaming one changes the stored format for both reading and writing.
 * The language string and the two connect flags are read through GsonUtils helpers and written
 * with addProperty. The languages array and the vibration, disconnect-alert and locations sections
 * are handed back to the Gson context, so any adapters registered with that Gson instance for
 * those types are applied to them.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.config.DisconnectAlertConfig;
import com.selrorex.model.config.LocationsConfig;
import com.selrorex.model.config.PreferencesConfig;
import com.selrorex.model.config.VibrationConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class PreferencesConfigMapper implements JsonDeserializer<PreferencesConfig>, JsonSerializer<PreferencesConfig> {

    private static final String KEY_LANGUAGES = "languages";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ONE_CLICK_CONNECT = "oneClickConnect";
    private static final String KEY_CONNECT_ON_BOOT = "connectOnBoot";
    private static final String KEY_VIBRATION = "vibration";
    private static final String KEY_DISCONNECT_ALERT = "disconnectAlert";
    private static final String KEY_LOCATIONS = "locations";

    @Override
    public PreferencesConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        PreferencesConfig config = new PreferencesConfig();
        // Any input that is not a JSON object, such as JSON null or an array, returns the freshly
        // constructed config with its default values instead of throwing.
        if (json instanceof JsonObject) {
            JsonObject jsonConfig = (JsonObject) json;
            // A missing key gives a null element, for which the context returns null, so languages
            // and the three nested sections can each end up null after reading.
            config.setLanguages(context.deserialize(jsonConfig.get(KEY_LANGUAGES), String[].class));
            config.setLanguage(GsonUtils.getAsString(jsonConfig, KEY_LANGUAGE));
            config.setOneClickConnect(GsonUtils.getAsBoolean(jsonConfig, KEY_ONE_CLICK_CONNECT));
            config.setConnectOnBoot(GsonUtils.getAsBoolean(jsonConfig, KEY_CONNECT_ON_BOOT));
            config.setVibrationConfig((VibrationConfig) context.deserialize(jsonConfig.get(KEY_VIBRATION), VibrationConfig.class));
            config.setDisconnectAlertConfig((DisconnectAlertConfig) context.deserialize(jsonConfig.get(KEY_DISCONNECT_ALERT), DisconnectAlertConfig.class));
            config.setLocationsConfig((LocationsConfig) context.deserialize(jsonConfig.get(KEY_LOCATIONS), LocationsConfig.class));
        }
        return config;
    }

    @Override
    public JsonElement serialize(PreferencesConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();

        // A null languages array or nested section is written as JSON null rather than left out,
        // so every key appears in the output object.
        jsonConfig.add(KEY_LANGUAGES, context.serialize(src.getLanguages(), String[].class));
        jsonConfig.addProperty(KEY_LANGUAGE, src.getLanguage());
        jsonConfig.addProperty(KEY_ONE_CLICK_CONNECT, src.isOneClickConnect());
        jsonConfig.addProperty(KEY_CONNECT_ON_BOOT, src.isConnectOnBoot());
        jsonConfig.add(KEY_VIBRATION, context.serialize(src.getVibrationConfig(), VibrationConfig.class));
        jsonConfig.add(KEY_DISCONNECT_ALERT, context.serialize(src.getDisconnectAlertConfig(), DisconnectAlertConfig.class));
        jsonConfig.add(KEY_LOCATIONS, context.serialize(src.getLocationsConfig(), LocationsConfig.class));

        return jsonConfig;
    }
}
