/*
 * Opens URLs through Browser, taking them in turn from a fixed list each time onAction runs.
 * onActive resets the rotation to the first URL, and the outcome of each open is reported as
 * SUCCESS or ERROR.
 */
package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.browser.Browser;

public final class BrowserAction implements Action {
    private final Browser browser;
    private final String[] urls;

    private int cursor;

    public BrowserAction(@NonNull Browser browser, @Nullable String[] urls) {
        this.browser = browser;
        this.urls = urls;
    }

    @Override
    public void onActive() {
        cursor = 0;
    }

    @Override
    public void onAction(@Nullable Callback callback) {
        int size = urls != null ? urls.length : 0;
        if (size > 0) {
            openUrl(urls[cursor], callback);
            // With three URLs, successive calls open indices 0, 1, 2 and then wrap to 0; with one
            // URL the cursor stays at 0.
            if (size > 1) {
                cursor++;
                if (cursor >= size) {
                    cursor = 0;
                }
            }
        } else {
            // A null or empty list reports ERROR on every call.
            if (callback != null) {
                callback.onStatus(Status.ERROR);
            }
        }
    }

    private void openUrl(@Nullable String url, @Nullable Callback callback) {
        // A null or empty entry reports ERROR without calling the browser, and the cursor still
        // moves past it.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onStatus(Status.ERROR);
            }
        } else {
            boolean result = browser.openUrl(url);
            if (callback != null) {
                callback.onStatus(result ? Status.SUCCESS : Status.ERROR);
            }
        }
    }

    @Override
    public void onInactive() {

    }

    @Override
    public void cancel() {

    }
}
