/*
 * Resolves a text key to a localized string: it reads the static int field of that name from the
 * given class by reflection, then passes that value as a resource id to the current Context.
 */
package com.selrorex.model.localization;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class LocalizationResources {

    @NonNull
    private final Class string;
    @NonNull
    private Context context;

    public LocalizationResources(@NonNull Context context, @NonNull Class string) {
        this.context = context;
        this.string = string;
    }

    public void updateContext(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    public String getString(@NonNull String key) {
        // Stays null when anything fails: a missing field, a field that is not an int, or an id
        // the Context cannot resolve. Each failure is caught below.
        String value = null;
        try {
            // getInt(null) works only because the field is static. The id is then looked up
            // through whatever Context updateContext last set.
            int id = string.getDeclaredField(key).getInt(null);
            value = context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
