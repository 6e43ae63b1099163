/*
 * Converts VpnClientsConfig to and from JSON: a DNS URL, a default client type, a list of allowed
 * client types and per-client OpenVPN and IPsec settings. Client types are stored as short names
 * through four private lookups, a single-value pair and an array pair built on top of it, while
 * the two per-client sections are delegated to the Gson context. The JSON keys differ from the
 * field names, with the default type stored under "default" and the allowed list under "enabled".
 */
package com.selrorex.model.config.mapper;

import android.text.TextUtils;

import com.selrorex.model.client.IPsecClientConfig;
import com.selrorex.model.client.OpenVpnClientConfig;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class VpnClientsConfigMapper implements JsonDeserializer<VpnClientsConfig>, JsonSerializer<VpnClientsConfig> {

    private static final String KEY_DNS_URL = "dnsUrl";
    private static final String KEY_VPN_CLIENT_TYPE = "default";
    private static final String KEY_VPN_CLIENT_TYPES = "enabled";
    private static final String KEY_OPEN_VPN_CLIENT_CONFIG = "ovpn";
    private static final String KEY_IPSEC_CLIENT_CONFIG = "ipsec";

    /**
     * These names happen to equal the section keys above but are separate constants, so changing
     * one set leaves the other as it was.
     */
    private static final String NAME_IPSEC = "ipsec";
    private static final String NAME_OPEN_VPN = "ovpn";

    @Override
    public VpnClientsConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        VpnClientsConfig config = new VpnClientsConfig();

        if (json instanceof JsonObject) {
            JsonObject jsonConfig = (JsonObject) json;
            config.setDnsUrl(GsonUtils.getAsString(jsonConfig, KEY_DNS_URL));
            // A missing, empty or unrecognised "default" value becomes VpnClientType.UNKNOWN
            // rather than null.
            config.setVpnClientType(getVpnClientType(GsonUtils.getAsString(jsonConfig, KEY_VPN_CLIENT_TYPE)));
            // Without "enabled" the context returns null and the default allowed types stay.
            String[] names = context.deserialize(jsonConfig.get(KEY_VPN_CLIENT_TYPES), String[].class);
            if (names != null) config.setVpnClientTypes(getVpnClientTypes(names));
            config.setOpenVpnClientConfig(context.deserialize(jsonConfig.get(KEY_OPEN_VPN_CLIENT_CONFIG), OpenVpnClientConfig.class));
            config.setIPsecClientConfig(context.deserialize(jsonConfig.get(KEY_IPSEC_CLIENT_CONFIG), IPsecClientConfig.class));
        }

        return config;
    }

    @Override
    public JsonElement serialize(VpnClientsConfig src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonConfig = new JsonObject();

        jsonConfig.addProperty(KEY_DNS_URL, src.getDnsUrl());
        jsonConfig.addProperty(KEY_VPN_CLIENT_TYPE, getVpnClientName(src.getVpnClientType()));
        // Each type maps to its name in order; UNKNOWN entries become JSON nulls inside the array.
        jsonConfig.add(KEY_VPN_CLIENT_TYPES, context.serialize(getVpnClientNames(src.getVpnClientTypes()), String[].class));
        jsonConfig.add(KEY_OPEN_VPN_CLIENT_CONFIG, context.serialize(src.getOpenVpnClientConfig(), OpenVpnClientConfig.class));
        jsonConfig.add(KEY_IPSEC_CLIENT_CONFIG, context.serialize(src.getIPsecClientConfig(), IPsecClientConfig.class));

        return jsonConfig;
    }

    /**
     * Exact, case-sensitive match: "ipsec" gives IPSEC, "ovpn" gives OPEN_VPN, and anything else,
     * including null, "" or "IPSEC", gives UNKNOWN.
     */
    private VpnClientType getVpnClientType(String name) {
        VpnClientType type = VpnClientType.UNKNOWN;
        if (TextUtils.isEmpty(name)) {
            return type;
        }
        switch (name) {
            case NAME_IPSEC:
                type = VpnClientType.IPSEC;
                break;
            case NAME_OPEN_VPN:
                type = VpnClientType.OPEN_VPN;
                break;
        }
        return type;
    }

    /**
     * Reverse of getVpnClientType for the two known types; UNKNOWN, or any other constant, leaves
     * name null, which is written as JSON null.
     */
    private String getVpnClientName(VpnClientType type) {
        String name = null;
        switch (type) {
            case IPSEC:
                name = NAME_IPSEC;
                break;
            case OPEN_VPN:
                name = NAME_OPEN_VPN;
                break;
        }
        return name;
    }

    /**
     * Maps names one-to-one, keeping order and length: ["ovpn", "l2tp"] becomes [OPEN_VPN,
     * UNKNOWN], so unrecognised entries are kept as UNKNOWN rather than dropped.
     */
    private VpnClientType[] getVpnClientTypes(String[] names) {
        VpnClientType[] types = new VpnClientType[names.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = getVpnClientType(names[i]);
        }
        return types;
    }

    /**
     * Order-preserving reverse of getVpnClientTypes, producing one name per type with null for
     * UNKNOWN.
     */
    private String[] getVpnClientNames(VpnClientType[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getVpnClientName(types[i]);
        }
        return names;
    }
}
