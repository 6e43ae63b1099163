/*
 * Reports analytics events, plain or under a category, with optional extra arguments, and the
 * screen being shown.
 */
package com.selrorex.model.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IAnalyticsUseCase {

    void event(@NonNull String event, Object... args);

    void event(@NonNull Event.Category category, @NonNull String event, Object... args);

    /**
     * Null when the screen is left.
     */
    void screen(@Nullable String screen);
}
