/*
 * Static helpers only; the private constructor prevents instances.
 */
package com.selrorex.utils;

import android.support.annotation.NonNull;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Plain-text summary for support, one value a line.
     */
    @NonNull
    public static String getAppInfo(String os, String device, String appName, String version, String deviceId) {
        // A null argument prints as "null"; an os of "Android 9" gives the first line "OS: Android
        // 9", and the text has no trailing newline.
        return "OS: " + os
                + "\nDevice: " + device
                + "\nApp: " + appName
                + "\nVersion: " + version
                + "\nDevice ID: " + deviceId;
    }
}
