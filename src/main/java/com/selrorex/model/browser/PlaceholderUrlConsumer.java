/*
 * Replaces a placeholder token in a URL with data that a subclass supplies, and leaves URLs
 * without the token unchanged.
 */
package com.selrorex.model.browser;

import android.support.annotation.NonNull;

public abstract class PlaceholderUrlConsumer implements UrlConsumer {

    private final String placeholder;

    public PlaceholderUrlConsumer(@NonNull String placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    @NonNull
    public final String accept(@NonNull String url) {
        // getData is called only when the token is present, and String.replace then substitutes
        // every occurrence of it.
        return url.contains(placeholder)
                ? url.replace(placeholder, getData())
                : url;
    }

    @NonNull
    protected abstract String getData();
}
