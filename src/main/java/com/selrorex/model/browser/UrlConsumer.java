package com.selrorex.model.browser;

import android.support.annotation.NonNull;

/**
 * One step that rewrites a URL before the Browser opens it.
 */
public interface UrlConsumer {
    @NonNull
    String accept(@NonNull String url);
}
