package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The banner slots of the app and the observers of ad open, click and close events.
 */
public interface IAdsUseCase {

    void register(@NonNull Observer observer);

    void unregister(@NonNull Observer observer);

    @NonNull
    AdsFactory getFactory();

    void setBannerAd(@Nullable BannerAd bannerAd);

    void setDisconnectBannerAd(@Nullable BannerAd disconnectBannerAd);

    @Nullable
    IBannerAdView getBannerAdView();

    @Nullable
    IBannerAdView getDisconnectBannerAdView();

    interface Observer {
        void onAdOpened(@NonNull IAdInfo adInfo);

        void onAdClicked(@NonNull IAdInfo adInfo);

        void onAdClosed(@NonNull IAdInfo adInfo);
    }
}
