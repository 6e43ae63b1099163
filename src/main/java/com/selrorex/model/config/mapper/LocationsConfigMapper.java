/*
 * Reads and writes LocationsConfig, which pairs a default Location with a clear_hash string. The
 * default location goes through the Gson context, so whatever adapter is registered for Location
 * shapes it in both directions. The hash is read and written directly as a string property.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.application.Location;
import com.selrorex.model.config.LocationsConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class LocationsConfigMapper implements JsonDeserializer<LocationsConfig>,
        JsonSerializer<LocationsConfig> {
    private static final String KEY_DEFAULT_LOCATION = "default";
    /**
     * This key is snake_case, unlike the camelCase keys of the other mappers, and the JSON must
     * match it exactly.
     */
    private static final String KEY_CLEAR_HASH = "clear_hash";

    @Override
    public LocationsConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
            context) throws JsonParseException {
        final LocationsConfig config = new LocationsConfig();
        if (json instanceof JsonObject) {
            final JsonObject jsonConfig = (JsonObject) json;
            // A missing "default" key passes null to the context, which in Gson yields a null
            // default location. This differs from LocationMapper, which builds an empty Location
            // for input that is not an object.
            config.setDefaultLocation(context.<Location>deserialize(jsonConfig.get
                    (KEY_DEFAULT_LOCATION), Location.class));
            // Unlike the other mappers, this call passes an explicit fallback of null to
            // GsonUtils.getAsString.
            config.setClearHash(GsonUtils.getAsString(jsonConfig, KEY_CLEAR_HASH, null));
        }
        return config;
    }

    @Override
    public JsonElement serialize(LocationsConfig src, Type typeOfSrc, JsonSerializationContext
            context) {
        final JsonObject jsonConfig = new JsonObject();
        jsonConfig.add(KEY_DEFAULT_LOCATION, context.serialize(src.getDefaultLocation(),
                Location.class));
        // A null hash is written as JSON null, so the key stays in the output.
        jsonConfig.addProperty(KEY_CLEAR_HASH, src.getClearHash());
        return jsonConfig;
    }
}
