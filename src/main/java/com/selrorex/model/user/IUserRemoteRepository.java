/*
 * Each call answers through a callback. setDomain needs a non-null domain, and user accepts a null
 * username. referrer, installReferrer and purchases each answer with an Integer; timer answers
 * with a UserTimer and user with a User.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ResponseCallback;
import com.selrorex.model.billing.Purchase;

public interface IUserRemoteRepository {
    void setDomain(@NonNull String domain);

    void user(@Nullable String username, @NonNull ResponseCallback<User> callback);

    void referrer(@NonNull String referrer, @NonNull ResponseCallback<Integer> callback);

    void installReferrer(@NonNull String referrer, @NonNull ResponseCallback<Integer> callback);

    void timer(@NonNull ResponseCallback<UserTimer> callback);

    void purchases(@NonNull Purchase[] purchases, @NonNull ResponseCallback<Integer> callback);
}
