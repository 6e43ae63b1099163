package com.selrorex.view;

import android.support.annotation.NonNull;

import com.selrorex.model.user.UserReferrer;

/**
 * Removes the timer through referred installs.
 */
public interface RemoveTimerReferrerView {
    void onShowLoading();

    void onShowReferrer(@NonNull UserReferrer referrer);

    void close();
}
