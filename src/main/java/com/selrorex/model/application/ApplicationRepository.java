/*
 * Persists application-level settings in a private SharedPreferences file named after the package
 * with an "_app" suffix, one key per value. Each getter reads the preference directly and falls
 * back to a default when the key is absent or unreadable. Each setter writes through apply(). The
 * selected Location is stored as JSON through Gson with a LocationMapper adapter, and the rate is
 * stored as its enum constant name.
 */
package com.selrorex.model.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.config.mapper.LocationMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class ApplicationRepository implements LocationUseCase.Repository, IApplicationRepository {
    private static final String KEY_RATE = "rate";
    private static final String KEY_ADD_MORE_LOCATIONS = "add-more-locations";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_IPSEC_NOT_INITIALIZED = "ipsec-not-initialized";
    private static final String KEY_APPLICATION_LAST_SHOW_SECONDS = "applicationLastShowSeconds";
    private static final String KEY_WIFI_ALERT_LAST_SHOW_SECONDS = "wifiAlertLastShowSeconds";
    private static final String KEY_LOCATION_CLEAR_HASH = "locationClearHash";
    private static final String KEY_TOTAL_CONNECTED_TIME_SECONDS = "totalConnectedTimeSeconds";

    private final SharedPreferences preferences;
    private final Gson gson;

    public ApplicationRepository(@NonNull Context context) {
        // Private mode limits the file to this app. Every instance built in the same app opens the
        // same file and therefore sees the same values.
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_app", Context.MODE_PRIVATE);
        // Location is read and written only through this adapter, so the stored JSON layout is
        // whatever LocationMapper writes and expects to read back.
        gson = new GsonBuilder()
                .registerTypeAdapter(Location.class, new LocationMapper())
                .create();
    }

    @Nullable
    @Override
    public Location getLocation() {
        // contains() skips parsing when nothing was saved. Any exception from Gson or the adapter
        // is logged and treated as no saved location, so callers get null.
        if (preferences.contains(KEY_LOCATION)) try {
            return gson.fromJson(preferences.getString(KEY_LOCATION, null), Location.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setLocation(@Nullable Location location) {
        // A null location is stored as null, which SharedPreferences treats as removing the key. A
        // later getLocation() then finds no key and returns null.
        preferences.edit().putString(KEY_LOCATION, null == location ? null : gson.toJson(location)).apply();
    }

    @NonNull
    @Override
    public Rate getRate() {
        // A stored name that matches no Rate constant throws IllegalArgumentException, which falls
        // through to Rate.NONE, the same result as a missing key.
        if (preferences.contains(KEY_RATE)) try {
            return Rate.valueOf(preferences.getString(KEY_RATE, null));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Rate.NONE;
    }

    @Override
    public void setRate(@NonNull Rate rate) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a setter already sees the new value.
        preferences.edit().putString(KEY_RATE, rate.name()).apply();
    }

    @Override
    public boolean isAddMoreLocations() {
        // Defaults to true until a value has been stored.
        return preferences.getBoolean(KEY_ADD_MORE_LOCATIONS, true);
    }

    @Override
    public void setAddMoreLocations(boolean addMoreLocations) {
        preferences.edit().putBoolean(KEY_ADD_MORE_LOCATIONS, addMoreLocations).apply();
    }

    @Override
    public boolean isIPsecNotInitialized() {
        // Defaults to false until a value has been stored.
        return preferences.getBoolean(KEY_IPSEC_NOT_INITIALIZED, false);
    }

    @Override
    public void setIPsecNotInitialized(boolean ipsecNotInitialized) {
        preferences.edit().putBoolean(KEY_IPSEC_NOT_INITIALIZED, ipsecNotInitialized).apply();
    }

    @Override
    public long getApplicationLastShowSeconds() {
        // This and the other long values below default to 0 when they have never been stored.
        return preferences.getLong(KEY_APPLICATION_LAST_SHOW_SECONDS, 0);
    }

    @Override
    public void setApplicationLastShowSeconds(long applicationLastShowSeconds) {
        preferences.edit().putLong(KEY_APPLICATION_LAST_SHOW_SECONDS, applicationLastShowSeconds).apply();
    }

    @Override
    public long getWifiAlertLastShowSeconds() {
        return preferences.getLong(KEY_WIFI_ALERT_LAST_SHOW_SECONDS, 0);
    }

    @Override
    public void setWifiAlertLastShowSeconds(long wifiAlertLastShowSeconds) {
        preferences.edit().putLong(KEY_WIFI_ALERT_LAST_SHOW_SECONDS, wifiAlertLastShowSeconds).apply();
    }

    @Override
    public String getLocationClearHash() {
        // Returns null until a hash has been stored; passing null to the setter removes the key
        // again.
        return preferences.getString(KEY_LOCATION_CLEAR_HASH, null);
    }

    @Override
    public void setLocationClearHash(String locationClearHash) {
        preferences.edit().putString(KEY_LOCATION_CLEAR_HASH, locationClearHash).apply();
    }

    @Override
    public long getTotalConnectedTimeSeconds() {
        return preferences.getLong(KEY_TOTAL_CONNECTED_TIME_SECONDS, 0);
    }

    @Override
    public void setTotalConnectedTimeSeconds(long totalConnectedTimeSeconds) {
        preferences.edit().putLong(KEY_TOTAL_CONNECTED_TIME_SECONDS, totalConnectedTimeSeconds).apply();
    }
}
