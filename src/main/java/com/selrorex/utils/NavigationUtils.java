/*
 * Both public methods open a URI through one ACTION_VIEW helper. That helper adds NEW_TASK for
 * non-activity contexts, and when no app handles the URI it logs the error and returns normally.
 */
package com.selrorex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public final class NavigationUtils {

    private NavigationUtils() {
    }

    public static void openBrowser(@NonNull Context context, @NonNull String url) {
        view(context, Uri.parse(url));
    }

    /**
     * Opens this app's page in the store.
     */
    public static void showGooglePlayRateView(@NonNull Context context) {
        view(context, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    private static void view(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
