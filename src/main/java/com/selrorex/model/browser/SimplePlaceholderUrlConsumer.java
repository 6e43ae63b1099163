/*
 * Fills the placeholder with one fixed string given at construction, so every accepted URL
 * containing the token gets the same value.
 */
package com.selrorex.model.browser;

import android.support.annotation.NonNull;

public final class SimplePlaceholderUrlConsumer extends PlaceholderUrlConsumer {

    private final String data;

    public SimplePlaceholderUrlConsumer(@NonNull String placeholder, @NonNull String data) {
        super(placeholder);
        this.data = data;
    }

    @NonNull
    @Override
    protected String getData() {
        return data;
    }
}
