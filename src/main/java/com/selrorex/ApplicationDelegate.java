package com.selrorex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.arch.ViewRouter;

/**
 * Calls from screens and receivers into the application.
 */
public interface ApplicationDelegate {

    void onActiveViewRouter(@Nullable ViewRouter viewRouter);

    void onWifiConnected();

    void onBoot();

    void onReferrer(@NonNull String referrer);
}
