/*
 * Persists LocalizationUseCase's translation cache in SharedPreferences. The whole
 * language-to-key-to-text map is stored as one JSON string, and the time of the last successful
 * load as a long, each under its own key. A null map removes the entry, so a later read returns
 * null rather than an empty map.
 */
package com.selrorex.model.localization;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class SharedPreferencesRepository implements LocalizationUseCase.LocalRepository {

    private static final String KEY_LAST_LOADED_TIME_MILLIS = "lastLoadedTimeMillis";
    private static final String KEY_LANGUAGE_TRANSLATIONS = "languageTranslations";

    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final Gson gson;

    public SharedPreferencesRepository(@NonNull SharedPreferences preferences, @NonNull Gson gson) {
        this.preferences = preferences;
        this.gson = gson;
    }

    @Override
    public long getLastLoadedTimeMillis() {
        // Returns 0 when no load has been recorded, which makes the hourly reload check in
        // LocalizationUseCase pass on first use.
        return preferences.getLong(KEY_LAST_LOADED_TIME_MILLIS, 0L);
    }

    @Override
    public void setLastLoadedTimeMillis(long timeMillis) {
        preferences.edit().putLong(KEY_LAST_LOADED_TIME_MILLIS, timeMillis).apply();
    }

    @Override
    public void setLanguageTranslations(@Nullable Map<String, Map<String, String>> languageTranslations) {
        // One editor with one apply; the in-memory value changes at once, and the disk write
        // happens in the background.
        final SharedPreferences.Editor editor = preferences.edit();
        if (languageTranslations != null) {
            final String json = gson.toJson(languageTranslations);
            editor.putString(KEY_LANGUAGE_TRANSLATIONS, json);
        } else {
            editor.remove(KEY_LANGUAGE_TRANSLATIONS);
        }
        editor.apply();
    }

    @Nullable
    @Override
    public Map<String, Map<String, String>> getLanguageTranslations() {
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson rebuilds a map
        // of maps of strings.
        final Type type = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();

        // contains is checked first, so an absent entry yields null without parsing anything.
        return preferences.contains(KEY_LANGUAGE_TRANSLATIONS) ? (Map<String, Map<String, String>>) gson.fromJson(preferences.getString(KEY_LANGUAGE_TRANSLATIONS, null), type) : null;
    }

}
