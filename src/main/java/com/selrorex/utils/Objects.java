/*
 * Static equality helper; no instances.
 */
package com.selrorex.utils;

import android.support.annotation.Nullable;

public final class Objects {

    private Objects() {
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        // If a is null and b is not, the result is false; otherwise a.equals(b) decides.
        return a == b || (a != null && a.equals(b));
    }
}
