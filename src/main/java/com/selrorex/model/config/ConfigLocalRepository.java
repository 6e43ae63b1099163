/*
 * Persists the config as an encrypted JSON string in SharedPreferences, together with the time of
 * the last successful remote load and a schema version. The constructor compares the stored
 * version with Config.VERSION. On a mismatch it zeroes the load time, so the cached config is
 * refreshed on the next load check.
 */
package com.selrorex.model.config;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.selrorex.crypt.ICrypt;

public final class ConfigLocalRepository implements IConfigLocalRepository {

    private static final String KEY_VERSION = "version";

    private static final String KEY_CONFIG = "config";
    private static final String KEY_LAST_LOAD_TIME = "lastLoadTime";

    private final ICrypt crypt;

    private final SharedPreferences storage;

    public ConfigLocalRepository(@NonNull ICrypt crypt, @NonNull SharedPreferences storage) {
        this.crypt = crypt;
        this.storage = storage;
        // On a version change only the load time is reset. The old config string is kept, and
        // getConfig still reads it until a new one arrives.
        if (storage.contains(KEY_VERSION)) {
            if (storage.getInt(KEY_VERSION, Config.VERSION) != Config.VERSION) {
                storage.edit().putInt(KEY_VERSION, Config.VERSION).putLong(KEY_LAST_LOAD_TIME, 0).apply();
            }
        } else {
            storage.edit().putInt(KEY_VERSION, Config.VERSION).apply();
        }
    }

    @Override
    public final Config getConfig() {
        return ConfigRepository.GSON.fromJson(crypt.decrypt(storage.getString(KEY_CONFIG, null)), Config.class);
    }

    @Override
    public final void setConfig(@NonNull final Config config) {
        // apply writes asynchronously, so the new string is visible in memory at once but may
        // reach disk later.
        storage.edit().putString(KEY_CONFIG, crypt.encrypt(ConfigRepository.GSON.toJson(config, Config.class))).apply();
    }

    @Override
    public final long getLastLoadTimeMillis() {
        return storage.getLong(KEY_LAST_LOAD_TIME, 0);
    }

    @Override
    public final void setLastLoadTimeMillis(final long millis) {
        storage.edit().putLong(KEY_LAST_LOAD_TIME, millis).apply();
    }
}
