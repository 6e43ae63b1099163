/*
 * Reads and writes LaunchConfig as a JSON object holding a single long value,
 * "unusedIntervalSeconds". Input that is not an object gives a LaunchConfig with that value left
 * at its default. Serialization always writes the key, so a round trip keeps the same one-key
 * shape.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.config.LaunchConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class LaunchConfigMapper implements JsonDeserializer<LaunchConfig>,
        JsonSerializer<LaunchConfig> {
    private static final String KEY_UNUSED_INTERVAL_SECONDS = "unusedIntervalSeconds";

    @Override
    public LaunchConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final LaunchConfig config = new LaunchConfig();
        if (json instanceof JsonObject) {
            final JsonObject jsonConfig = (JsonObject) json;
            config.setUnusedIntervalSeconds(GsonUtils.getAsLong(jsonConfig,
                    KEY_UNUSED_INTERVAL_SECONDS));
        }
        return config;
    }

    @Override
    public JsonElement serialize(LaunchConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();
        // The getter's value is written as a JSON number, and the key is always present in the
        // output.
        jsonConfig.addProperty(KEY_UNUSED_INTERVAL_SECONDS, src.getUnusedIntervalSeconds());
        return jsonConfig;
    }
}
