/*
 * Holds the identity that every server repository sends, builds it into a JSON object that
 * subclasses extend, and encrypts the finished JSON text as the request body. The tags and
 * connected-time values are fetched through QueryParam on each createBaseData call; the other
 * fields are fixed at construction.
 */
package com.selrorex.model;

import android.support.annotation.NonNull;

import com.selrorex.crypt.ICrypt;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base of the server repositories: the shared request data and its encrypted text/plain body.
 */
public abstract class ApiRepository {

    private static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");

    protected final ICrypt crypt;
    protected final String applicationName;
    private final String deviceId;
    private final String os;
    private final String device;
    private final String version;
    private final QueryParam<String> tags;
    private final QueryParam<Long> totalConnectedTimeSeconds;

    protected ApiRepository(@NonNull ICrypt crypt,
                            @NonNull String applicationName,
                            @NonNull String deviceId,
                            @NonNull String os,
                            @NonNull String device,
                            @NonNull String version,
                            @NonNull QueryParam<String> tags,
                            @NonNull QueryParam<Long> totalConnectedTimeSeconds) {
        this.crypt = crypt;
        this.applicationName = applicationName;
        this.deviceId = deviceId;
        this.os = os;
        this.device = device;
        this.version = version;
        this.tags = tags;
        this.totalConnectedTimeSeconds = totalConnectedTimeSeconds;
    }

    /**
     * Each call builds a new object, so subclasses can add properties without affecting other
     * requests.
     */
    @NonNull
    protected JsonObject createBaseData() {
        JsonObject data = new JsonObject();
        data.addProperty("app", applicationName);
        data.addProperty("device_id", deviceId);
        data.addProperty("os", os);
        data.addProperty("device", device);
        data.addProperty("version", version);
        // A null from either QueryParam is stored as JSON null by Gson's addProperty.
        data.addProperty("tags", tags.get());
        data.addProperty("total_connected_time_seconds", totalConnectedTimeSeconds.get());
        return data;
    }

    @NonNull
    protected RequestBody createRequestBody(@NonNull JsonObject data) {
        // The compact JSON text is encrypted whole and sent as text/plain.
        return RequestBody.create(MEDIA_TYPE_TEXT_PLAIN, crypt.encrypt(data.toString()));
    }
}
