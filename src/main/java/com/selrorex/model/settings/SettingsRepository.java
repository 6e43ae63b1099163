/*
 * Stores eight user settings in a private SharedPreferences file named after the package plus
 * "_settings", one key each, and acts as the Repository for each settings use case. Every getter
 * returns null when its key is absent, which lets a use case tell "no saved choice" from a saved
 * value. Every setter removes the key when given null. Booleans are stored as booleans, enums by
 * constant name, and the default location as Gson JSON. All writes go through apply, which updates
 * the in-memory values at once and writes to disk in the background.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.config.mapper.LocationMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class SettingsRepository implements LanguageUseCase.Repository, OneClickConnectUseCase.Repository, ConnectOnBootUseCase.Repository, WifiAlertUseCase.Repository, DefaultLocationUseCase.Repository, VpnClientTypeUseCase.Repository, ProtocolUseCase.Repository, SplitTunnelingUseCase.Repository {

    /**
     * These strings are what sits on disk. Renaming one hides values saved under the old name
     * unless they are moved, as the constructor does for the client type.
     */
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ONE_CLICK_CONNECT = "one-click-connect";
    private static final String KEY_CONNECT_ON_BOOT = "connect-on-boot";
    private static final String KEY_WIFI_ALERT = "wifi-alert";
    private static final String KEY_DEFAULT_LOCATION = "default-location";
    private static final String KEY_VPN_CLIENT_TYPE = "vpn-client-type";
    private static final String KEY_PROTOCOL = "protocol";
    private static final String KEY_SPLIT_TUNNELING = "split-tunneling";

    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final Gson gson;

    public SettingsRepository(@NonNull Context context) {
        // Adding the package name to the file name keeps it apart from other preference files.
        // MODE_PRIVATE limits access to this app.
        preferences = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
        // Move the value stored under the legacy key to the current one
        if (preferences.contains("vpn-client-getType")) {
            // The put and the remove share one editor and one apply, so the value is copied and
            // the old key dropped together. The copied text is later read back by getVpnClientType
            // through valueOf.
            preferences.edit().putString(KEY_VPN_CLIENT_TYPE, preferences.getString("vpn-client-getType", null)).remove("vpn-client-getType").apply();
        }
        // Registering LocationMapper makes getDefaultLocation and setDefaultLocation convert
        // Location through that adapter instead of Gson's default field mapping.
        gson = new GsonBuilder().registerTypeAdapter(Location.class, new LocationMapper()).create();
    }

    @Nullable
    @Override
    public String getLanguage() {
        // contains is checked first, so an absent key yields null through this branch, not through
        // the getString default.
        return preferences.contains(KEY_LANGUAGE) ? preferences.getString(KEY_LANGUAGE, null) : null;
    }

    @Override
    public void setLanguage(@Nullable String language) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (language != null) {
            editor.putString(KEY_LANGUAGE, language);
        } else {
            editor.remove(KEY_LANGUAGE);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Boolean getOneClickConnect() {
        // The false default is never used, because the key is known to exist. Without the contains
        // check, the method could not return null for "no choice".
        return preferences.contains(KEY_ONE_CLICK_CONNECT) ? preferences.getBoolean(KEY_ONE_CLICK_CONNECT, false) : null;
    }

    @Override
    public void setOneClickConnect(@Nullable Boolean oneClickConnect) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (oneClickConnect != null) {
            editor.putBoolean(KEY_ONE_CLICK_CONNECT, oneClickConnect);
        } else {
            editor.remove(KEY_ONE_CLICK_CONNECT);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Boolean getConnectOnBoot() {
        return preferences.contains(KEY_CONNECT_ON_BOOT) ? preferences.getBoolean(KEY_CONNECT_ON_BOOT, false) : null;
    }

    @Override
    public void setConnectOnBoot(@Nullable Boolean connectOnBoot) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (connectOnBoot != null) {
            editor.putBoolean(KEY_CONNECT_ON_BOOT, connectOnBoot);
        } else {
            editor.remove(KEY_CONNECT_ON_BOOT);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Boolean getWifiAlert() {
        return preferences.contains(KEY_WIFI_ALERT) ? preferences.getBoolean(KEY_WIFI_ALERT, false) : null;
    }

    @Override
    public void setWifiAlert(@Nullable Boolean wifiAlert) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (wifiAlert != null) {
            editor.putBoolean(KEY_WIFI_ALERT, wifiAlert);
        } else {
            editor.remove(KEY_WIFI_ALERT);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Location getDefaultLocation() {
        // Parses the JSON written by setDefaultLocation, using the adapter registered in the
        // constructor.
        return preferences.contains(KEY_DEFAULT_LOCATION) ? gson.fromJson(preferences.getString(KEY_DEFAULT_LOCATION, null), Location.class) : null;
    }

    @Override
    public void setDefaultLocation(@Nullable Location location) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (location != null) {
            editor.putString(KEY_DEFAULT_LOCATION, gson.toJson(location));
        } else {
            editor.remove(KEY_DEFAULT_LOCATION);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public VpnClientType getVpnClientType() {
        // Reads back the constant name written by setVpnClientType or copied from the legacy key.
        // valueOf needs it to match a current VpnClientType constant exactly.
        return preferences.contains(KEY_VPN_CLIENT_TYPE) ? VpnClientType.valueOf(preferences.getString(KEY_VPN_CLIENT_TYPE, null)) : null;
    }

    @Override
    public void setVpnClientType(@Nullable VpnClientType vpnClientType) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (vpnClientType != null) {
            // name() is stored rather than toString, so that valueOf on read gets the exact
            // constant name.
            editor.putString(KEY_VPN_CLIENT_TYPE, vpnClientType.name());
        } else {
            editor.remove(KEY_VPN_CLIENT_TYPE);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Protocol getProtocol() {
        // Uses the same name-and-valueOf scheme as the client type, so a stored value must match a
        // current Protocol constant name.
        return preferences.contains(KEY_PROTOCOL) ? Protocol.valueOf(preferences.getString(KEY_PROTOCOL, null)) : null;
    }

    @Override
    public void setProtocol(@Nullable Protocol protocol) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (protocol != null) {
            editor.putString(KEY_PROTOCOL, protocol.name());
        } else {
            editor.remove(KEY_PROTOCOL);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Boolean getSplitTunneling() {
        return preferences.contains(KEY_SPLIT_TUNNELING) ? preferences.getBoolean(KEY_SPLIT_TUNNELING, false) : null;
    }

    @Override
    public void setSplitTunneling(@Nullable Boolean splitTunneling) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (splitTunneling != null) {
            editor.putBoolean(KEY_SPLIT_TUNNELING, splitTunneling);
        } else {
            editor.remove(KEY_SPLIT_TUNNELING);
        }

        editor.apply();
    }

}
