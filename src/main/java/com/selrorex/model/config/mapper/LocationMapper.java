/*
 * Converts a Location to and from a flat JSON object with a "code" string and a "dns" string, the
 * latter filling the location's address. Unlike the other mappers, which create an empty config
 * and then set fields, it builds the Location through its two-argument constructor and so needs
 * both values up front.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.application.Location;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class LocationMapper implements JsonDeserializer<Location>, JsonSerializer<Location> {
    private static final String KEY_CODE = "code";
    /**
     * The address is stored under "dns", not "address"; renaming this key changes both the read
     * and the written format.
     */
    private static final String KEY_ADDRESS = "dns";

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final Location location;
        if (json instanceof JsonObject) {
            final JsonObject jsonLocation = (JsonObject) json;
            location = new Location(
                    GsonUtils.getAsString(jsonLocation, KEY_CODE),
                    GsonUtils.getAsString(jsonLocation, KEY_ADDRESS)
            );
        } else {
            // Input that is not an object still gives a Location, with code and address both null,
            // so this method never returns null.
            location = new Location(null, null);
        }
        return location;
    }

    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonLocation = new JsonObject();
        // A null code or address is written as JSON null, so both keys stay present.
        jsonLocation.addProperty(KEY_CODE, src.getCode());
        jsonLocation.addProperty(KEY_ADDRESS, src.getAddress());
        return jsonLocation;
    }
}
