/*
 * Receives a request's outcome: either a non-null result or an error.
 */
package com.selrorex.model;

import android.support.annotation.NonNull;

public interface ResponseCallback<T> {

    void onSuccess(@NonNull T result);

    void onError(@NonNull Throwable throwable);
}
