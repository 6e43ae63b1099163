/*
 * Fetches a config from the given domain and answers through the callback.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;

import com.selrorex.model.ResponseCallback;

public interface IConfigRemoteRepository {
    void getConfig(@NonNull String domain, @NonNull ResponseCallback<Config> callback);
}
