package com.selrorex.model.injection.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A step an injection runs; it reports how it went through the callback.
 */
public interface Action {

    void onActive();

    void onAction(@Nullable Callback callback);

    void onInactive();

    void cancel();

    interface Callback {
        void onStatus(@NonNull Status status);
    }

    /**
     * PREPARE and START are interim; ANY only matches every status in status lists.
     */
    enum Status {
        PREPARE,
        START,
        SUCCESS,
        ERROR,
        CANCEL,
        ANY
    }
}
