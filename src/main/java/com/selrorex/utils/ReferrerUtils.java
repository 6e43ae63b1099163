package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.crypt.ICrypt;

public final class ReferrerUtils {

    private ReferrerUtils() {
    }

    /**
     * The decrypted referrer, or null when it is not one the crypt made.
     */
    @Nullable
    public static String decryptReferrer(@NonNull ICrypt crypt, @Nullable String referrer) {
        try {
            return crypt.decrypt(referrer);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
