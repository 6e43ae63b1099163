/*
 * Holds the current user; both reading and writing allow null.
 */
package com.selrorex.model.user;

import android.support.annotation.Nullable;

public interface IUserLocalRepository {
    @Nullable
    User getUser();

    void setUser(@Nullable User user);
}
