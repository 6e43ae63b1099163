/*
 * Reads and writes TrackingConfig as a JSON object with one sub-object per analytics service plus
 * a tags string. Each service section is handled by a private nested helper with a static
 * deserialize and serialize pair instead of the Gson context, so adapters registered elsewhere for
 * FirebaseConfig, GoogleConfig or FacebookConfig play no part here. On reading, a missing or
 * non-object section still yields a new default-valued service config, so these helpers never hand
 * null to the setters. On writing, a null service config becomes an empty object, which reads back
 * as defaults.
 */
package com.selrorex.model.config.mapper;

import com.selrorex.model.config.FacebookConfig;
import com.selrorex.model.config.FirebaseConfig;
import com.selrorex.model.config.GoogleConfig;
import com.selrorex.model.config.TrackingConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class TrackingConfigMapper implements JsonDeserializer<TrackingConfig>, JsonSerializer<TrackingConfig> {

    private static final String KEY_FIREBASE = "firebase";
    private static final String KEY_GOOGLE = "ga";
    private static final String KEY_FACEBOOK = "facebook";
    private static final String KEY_TAGS = "tags";

    @Override
    public TrackingConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        TrackingConfig config = new TrackingConfig();

        // Input that is not a JSON object leaves every service config unset on the returned
        // TrackingConfig, unlike a missing single section, which still gets a default config.
        if (json instanceof JsonObject) {
            JsonObject jsonConfig = (JsonObject) json;
            config.setFirebaseConfig(Firebase.deserialize(jsonConfig.get(KEY_FIREBASE)));
            config.setGoogleConfig(Google.deserialize(jsonConfig.get(KEY_GOOGLE)));
            config.setFacebookConfig(Facebook.deserialize(jsonConfig.get(KEY_FACEBOOK)));
            config.setTags(GsonUtils.getAsString(jsonConfig, KEY_TAGS));
        }

        return config;
    }

    @Override
    public JsonElement serialize(TrackingConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();

        jsonConfig.add(KEY_FIREBASE, Firebase.serialize(src.getFirebaseConfig()));
        jsonConfig.add(KEY_GOOGLE, Google.serialize(src.getGoogleConfig()));
        jsonConfig.add(KEY_FACEBOOK, Facebook.serialize(src.getFacebookConfig()));
        // A null tags string is written as a JSON null value under "tags", not omitted.
        jsonConfig.addProperty(KEY_TAGS, src.getTags());

        return jsonConfig;
    }

    /**
     * Only the enabled flag is stored for Firebase; the section holds no other keys.
     */
    private static final class Firebase {

        private static final String KEY_ENABLED = "enabled";

        private static FirebaseConfig deserialize(JsonElement json) {
            FirebaseConfig config = new FirebaseConfig();

            if (json instanceof JsonObject) {
                JsonObject jsonConfig = (JsonObject) json;
                // Uses the three-argument GsonUtils overload with false, while the Google helper
                // below uses the two-argument one, so an absent "enabled" key may be handled
                // differently between the two sections.
                config.setEnabled(GsonUtils.getAsBoolean(jsonConfig, KEY_ENABLED, false));
            }

            return config;
        }

        private static JsonElement serialize(FirebaseConfig config) {
            JsonObject json = new JsonObject();

            // A null config gives {} rather than JSON null, and deserialize turns {} back into a
            // default FirebaseConfig.
            if (config != null) {
                json.addProperty(KEY_ENABLED, config.isEnabled());
            }

            return json;
        }
    }

    private static final class Google {

        private static final String KEY_ENABLED = "enabled";
        private static final String KEY_ANALYTICS_ID = "analyticsId";
        private static final String KEY_REFERRER_ANALYTICS_ID = "referrerAnalyticsId";
        private static final String KEY_TAGS_CUSTOM_DIMENSION_INDEX = "tagsCustomDimensionIndex";

        /**
         * Each field is read on its own, so a section holding only {"enabled": true} still
         * produces a config, with the ids and index set to whatever GsonUtils returns for absent
         * keys.
         */
        private static GoogleConfig deserialize(JsonElement json) {
            GoogleConfig config = new GoogleConfig();

            if (json instanceof JsonObject) {
                JsonObject jsonConfig = (JsonObject) json;
                config.setEnabled(GsonUtils.getAsBoolean(jsonConfig, KEY_ENABLED));
                config.setAnalyticsId(GsonUtils.getAsString(jsonConfig, KEY_ANALYTICS_ID));
                config.setReferrerAnalyticsId(GsonUtils.getAsString(jsonConfig, KEY_REFERRER_ANALYTICS_ID));
                config.setTagsCustomDimensionIndex(GsonUtils.getAsInt(jsonConfig, KEY_TAGS_CUSTOM_DIMENSION_INDEX));
            }

            return config;
        }

        private static JsonElement serialize(GoogleConfig config) {
            JsonObject json = new JsonObject();

            // Null analytics ids are written as JSON null values instead of being skipped, so all
            // four keys appear whenever the config is non-null.
            if (config != null) {
                json.addProperty(KEY_ENABLED, config.isEnabled());
                json.addProperty(KEY_ANALYTICS_ID, config.getAnalyticsId());
                json.addProperty(KEY_REFERRER_ANALYTICS_ID, config.getReferrerAnalyticsId());
                json.addProperty(KEY_TAGS_CUSTOM_DIMENSION_INDEX, config.getTagsCustomDimensionIndex());
            }

            return json;
        }
    }

    private static final class Facebook {

        private static final String KEY_ENABLED = "enabled";
        private static final String KEY_APPLICATION_ID = "applicationId";

        private static FacebookConfig deserialize(JsonElement json) {
            FacebookConfig config = new FacebookConfig();

            if (json instanceof JsonObject) {
                JsonObject jsonConfig = (JsonObject) json;
                config.setEnabled(GsonUtils.getAsBoolean(jsonConfig, KEY_ENABLED, false));
                // The application id is read with an explicit null fallback, matching the false
                // fallback used for the flag above.
                config.setApplicationId(GsonUtils.getAsString(jsonConfig, KEY_APPLICATION_ID, null));
            }

            return config;
        }

        private static JsonElement serialize(FacebookConfig config) {
            JsonObject json = new JsonObject();

            if (config != null) {
                // Both keys are written together, and a null application id becomes a JSON null
                // value.
                json.addProperty(KEY_ENABLED, config.isEnabled());
                json.addProperty(KEY_APPLICATION_ID, config.getApplicationId());
            }

            return json;
        }
    }
}
