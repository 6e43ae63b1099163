package com.selrorex.crypt;

import android.support.annotation.Nullable;

/**
 * Symmetric text encoding of the server protocol, the stored config and the referrers.
 */
public interface ICrypt {

    @Nullable
    String encrypt(@Nullable String text);

    /**
     * Null (nothing stored) gives null.
     */
    @Nullable
    String decrypt(@Nullable String text);
}
