/*
 * Maps SessionTimerConfig to and from a flat JSON object holding a flag, a removal-flow name,
 * three millisecond durations and a reset count. Numeric and boolean fields go through GsonUtils,
 * while the flow enum is turned into a lowercase string by this class's two private lookups. Those
 * lookups must stay inverse to each other for each flow so that a written config reads back with
 * the same flow.
 */
package com.selrorex.model.config.mapper;

import android.text.TextUtils;

import com.selrorex.model.client.RemoveTimerFlow;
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

public final class SessionTimerConfigMapper implements JsonDeserializer<SessionTimerConfig>, JsonSerializer<SessionTimerConfig> {

    /**
     * The stored key is "enable" while the accessor is isEnabled; both directions use this
     * constant, so changing its value stops JSON written earlier from being read.
     */
    private static final String KEY_ENABLED = "enable";
    private static final String KEY_REMOVE_TIMER_FLOW = "remove_timer_flow";
    private static final String KEY_DURATION = "durationMillis";
    private static final String KEY_WARNING = "warningMillis";
    private static final String KEY_RESET_INTERVAL = "resetIntervalMillis";
    private static final String KEY_RESET_MAX_COUNT = "resetMaxCount";

    /**
     * The referrer flow is stored as "referer" with one r; getRemoveTimerFlow compares names
     * exactly, so an input of "referrer" would fall back to DISABLED.
     */
    private static final String NAME_FLOW_REFERRER = "referer";
    private static final String NAME_FLOW_PURCHASE = "purchase";
    private static final String NAME_FLOW_PREMIUM = "premium";
    private static final String NAME_FLOW_DISABLED = "disabled";

    @Override
    public SessionTimerConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        SessionTimerConfig config = new SessionTimerConfig();

        // Input that is not a JSON object returns the new config untouched, keeping whatever
        // defaults SessionTimerConfig's constructor sets.
        if (json instanceof JsonObject) {
            JsonObject jsonConfig = (JsonObject) json;
            config.setEnabled(GsonUtils.getAsBoolean(jsonConfig, KEY_ENABLED));
            config.setRemoveTimerFlow(getRemoveTimerFlow(GsonUtils.getAsString(jsonConfig, KEY_REMOVE_TIMER_FLOW)));
            config.setDurationMillis(GsonUtils.getAsLong(jsonConfig, KEY_DURATION));
            config.setWarningMillis(GsonUtils.getAsLong(jsonConfig, KEY_WARNING));
            config.setResetIntervalMillis(GsonUtils.getAsLong(jsonConfig, KEY_RESET_INTERVAL));
            config.setResetMaxCount(GsonUtils.getAsInt(jsonConfig, KEY_RESET_MAX_COUNT));
        }

        return config;
    }

    @Override
    public JsonElement serialize(SessionTimerConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();

        jsonConfig.addProperty(KEY_ENABLED, src.isEnabled());
        jsonConfig.addProperty(KEY_REMOVE_TIMER_FLOW, getRemoveTimerFlowName(src.getRemoveTimerFlow()));
        jsonConfig.addProperty(KEY_DURATION, src.getDurationMillis());
        jsonConfig.addProperty(KEY_WARNING, src.getWarningMillis());
        jsonConfig.addProperty(KEY_RESET_INTERVAL, src.getResetIntervalMillis());
        jsonConfig.addProperty(KEY_RESET_MAX_COUNT, src.getResetMaxCount());

        return jsonConfig;
    }

    /**
     * Turns a stored name into a flow, returning DISABLED for null, empty or unrecognised names;
     * the switch uses String equality, so "purchase" gives PURCHASE but "Purchase" gives DISABLED.
     */
    private RemoveTimerFlow getRemoveTimerFlow(String name) {
        RemoveTimerFlow flow = RemoveTimerFlow.DISABLED;
        if (TextUtils.isEmpty(name)) {
            return flow;
        }
        switch (name) {
            case NAME_FLOW_DISABLED:
                flow = RemoveTimerFlow.DISABLED;
                break;
            case NAME_FLOW_PREMIUM:
                flow = RemoveTimerFlow.PREMIUM;
                break;
            case NAME_FLOW_PURCHASE:
                flow = RemoveTimerFlow.PURCHASE;
                break;
            case NAME_FLOW_REFERRER:
                flow = RemoveTimerFlow.REFERRER;
                break;
        }
        return flow;
    }

    /**
     * Reverse of getRemoveTimerFlow for the four flows listed; an enum constant without a case
     * here leaves name null, which addProperty writes as JSON null, and that reads back as
     * DISABLED.
     */
    private String getRemoveTimerFlowName(RemoveTimerFlow flow) {
        String name = null;
        switch (flow) {
            case DISABLED:
                name = NAME_FLOW_DISABLED;
                break;
            case PREMIUM:
                name = NAME_FLOW_PREMIUM;
                break;
            case PURCHASE:
                name = NAME_FLOW_PURCHASE;
                break;
            case REFERRER:
                name = NAME_FLOW_REFERRER;
                break;
        }
        return name;
    }
}
