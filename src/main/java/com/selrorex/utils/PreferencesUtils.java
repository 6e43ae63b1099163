package com.selrorex.utils;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /**
     * Removes the key through the given editor, made here when null; returns the editor, which
     * stays null while nothing was removed.
     */
    @Nullable
    public static SharedPreferences.Editor remove(@NonNull SharedPreferences preferences,
                                                  @NonNull String key,
                                                  @Nullable SharedPreferences.Editor editor) {
        if (preferences.contains(key)) {
            if (editor == null) {
                editor = preferences.edit();
            }
            editor.remove(key);
        }
        return editor;
    }
}
