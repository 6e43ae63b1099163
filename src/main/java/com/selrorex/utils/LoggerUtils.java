package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Debug logging; does nothing until init has named the log (debuggable builds only).
 */
public final class LoggerUtils {

    private static volatile String tag;

    private LoggerUtils() {
    }

    public static void init(@NonNull String name) {
        tag = name;
    }

    public static void debug(String message) {
        String tag = LoggerUtils.tag;
        if (tag != null) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
