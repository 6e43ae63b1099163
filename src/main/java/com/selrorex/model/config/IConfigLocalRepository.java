/*
 * The stored config may be null, so callers need a fallback; the load time is in milliseconds.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IConfigLocalRepository {
    @Nullable
    Config getConfig();

    void setConfig(@NonNull Config config);

    long getLastLoadTimeMillis();

    void setLastLoadTimeMillis(long millis);
}
