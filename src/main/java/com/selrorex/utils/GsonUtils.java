/*
 * Static getters that read one named member from a Gson JsonElement as a String, long, int or
 * boolean. Each one returns the caller's default when the element is not a JsonObject, lacks the
 * member, or holds an array or object there. An explicit JSON null gives null, 0 or false instead
 * of the default. The two-argument forms pass null, 0 or false as the default.
 */
package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class GsonUtils {

    private GsonUtils() {
    }

    @Nullable
    public static String getAsString(@NonNull JsonElement json, @NonNull String memberName) {
        return getAsString(json, memberName, null);
    }

    @Nullable
    public static String getAsString(@NonNull JsonElement json, @NonNull String memberName, @Nullable String defVal) {
        // The default survives whenever neither branch below assigns: no object, no member, or a
        // non-primitive member.
        String result = defVal;
        // Check if exists prop..
        if (json instanceof JsonObject && ((JsonObject) json).has(memberName)) {
            final JsonElement element = ((JsonObject) json).get(memberName);
            // An explicit null overrides the default: {"a":null} gives null even when defVal is
            // "x".
            if (element.isJsonNull()) {
                result = null;
            } else if (element.isJsonPrimitive()) {
                // Number and boolean primitives come back as text; for example 5 gives "5".
                result = element.getAsString();
            }
        }
        return result;
    }

    public static long getAsLong(@NonNull JsonElement json, @NonNull String memberName) {
        return getAsLong(json, memberName, 0);
    }

    public static long getAsLong(@NonNull JsonElement json, @NonNull String memberName, long defVal) {
        long result = defVal;
        // Check if exists prop..
        if (json instanceof JsonObject && ((JsonObject) json).has(memberName)) {
            final JsonElement element = ((JsonObject) json).get(memberName);
            if (element.isJsonNull()) {
                // JSON null gives 0, not defVal.
                result = 0;
            } else if (element.isJsonPrimitive()) {
                // Numeric strings are parsed, so "42" gives 42; non-numeric text throws
                // NumberFormatException.
                result = element.getAsLong();
            }
        }
        return result;
    }

    public static int getAsInt(@NonNull JsonElement json, @NonNull String memberName) {
        return getAsInt(json, memberName, 0);
    }

    public static int getAsInt(@NonNull JsonElement json, @NonNull String memberName, int defVal) {
        int result = defVal;
        // Check if exists prop..
        if (json instanceof JsonObject && ((JsonObject) json).has(memberName)) {
            final JsonElement element = ((JsonObject) json).get(memberName);
            if (element.isJsonNull()) {
                // JSON null gives 0 regardless of defVal.
                result = 0;
            } else if (element.isJsonPrimitive()) {
                // A fractional number is narrowed, so 2.7 gives 2; non-numeric text throws
                // NumberFormatException.
                result = element.getAsInt();
            }
        }
        return result;
    }

    public static boolean getAsBoolean(@NonNull JsonElement json, @NonNull String memberName) {
        return getAsBoolean(json, memberName, false);
    }

    public static boolean getAsBoolean(@NonNull JsonElement json, @NonNull String memberName, boolean defVal) {
        boolean result = defVal;
        // Check if exists prop..
        if (json instanceof JsonObject && ((JsonObject) json).has(memberName)) {
            final JsonElement element = ((JsonObject) json).get(memberName);
            if (element.isJsonNull()) {
                // JSON null gives false regardless of defVal.
                result = false;
            } else if (element.isJsonPrimitive()) {
                // A string is parsed case-insensitively, so "TRUE" gives true and "yes" gives
                // false.
                result = element.getAsBoolean();
            }
        }
        return result;
    }
}
