/*
 * Persists the current User in a private SharedPreferences file named after the package plus
 * "_user", with one key per field. Construction first deletes leftover keys from an older layout.
 * getUser then rebuilds a User from the stored keys, and setUser writes or clears all of them in
 * one apply.
 */
package com.selrorex.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.utils.PreferencesUtils;

public final class UserLocalRepository implements IUserLocalRepository {
    private static final String KEY_TYPE = "type";
    private static final String KEY_FREE_USERNAME = "free-username";
    private static final String KEY_FREE_PASSWORD = "free-password";
    private static final String KEY_TIMER_ENABLED = "timerEnabled";

    private final SharedPreferences preferences;

    public UserLocalRepository(@NonNull Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_user", Context.MODE_PRIVATE);
        upgrade(preferences);
    }

    @Override
    public User getUser() {
        // The type key marks a saved user; without it the method returns null.
        if (preferences.contains(KEY_TYPE)) {
            try {
                // An unknown or missing type name makes valueOf throw; the exception is caught, so
                // a bad entry reads as no user.
                final User user = new User(
                        UserType.valueOf(preferences.getString(KEY_TYPE, null)),
                        preferences.getString(KEY_FREE_USERNAME, null),
                        preferences.getString(KEY_FREE_PASSWORD, null)
                );
                // The timer counts as enabled when its key was never written.
                user.setTimerEnabled(preferences.getBoolean(KEY_TIMER_ENABLED, true));
                return user;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setUser(@Nullable User user) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (user != null) {
            editor.putString(KEY_TYPE, user.getType().name());
            editor.putString(KEY_FREE_USERNAME, user.getUsername());
            editor.putString(KEY_FREE_PASSWORD, user.getPassword());
            editor.putBoolean(KEY_TIMER_ENABLED, user.isTimerEnabled());
        } else {
            // A null user removes every key, so getUser returns null afterwards.
            editor.remove(KEY_TYPE);
            editor.remove(KEY_FREE_USERNAME);
            editor.remove(KEY_FREE_PASSWORD);
            editor.remove(KEY_TIMER_ENABLED);
        }
        // apply writes in the background, so this method returns before the data reaches disk.
        editor.apply();
    }

    private void upgrade(@NonNull SharedPreferences preferences) {
        SharedPreferences.Editor editor;
        // Each call receives the editor from the previous one, starting with null, and the batch
        // is applied only if an editor came back.
        editor = PreferencesUtils.remove(preferences, "premium-username", null);
        editor = PreferencesUtils.remove(preferences, "premium-password", editor);
        editor = PreferencesUtils.remove(preferences, "traffic-limit", editor);
        editor = PreferencesUtils.remove(preferences, "traffic-used", editor);
        editor = PreferencesUtils.remove(preferences, "timer-enabled", editor);
        if (editor != null) {
            editor.apply();
        }
    }
}
