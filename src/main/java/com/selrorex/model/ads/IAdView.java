package com.selrorex.model.ads;

import android.support.annotation.NonNull;

/**
 * An ad backed by a network SDK, reporting its events to a Listener.
 */
public interface IAdView extends IAdInfo {

    void load();

    boolean isLoading();

    boolean isLoaded();

    void destroy();

    interface Listener<T extends IAdView> {
        void onLoaded(@NonNull T adView);

        void onError(@NonNull T adView);

        void onOpened(@NonNull T adView);

        void onClicked(@NonNull T adView);

        void onClosed(@NonNull T adView);
    }
}
