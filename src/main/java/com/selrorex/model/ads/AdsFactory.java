package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builds banner views for a provider; null when the provider cannot give one.
 */
public interface AdsFactory {

    @Nullable
    IBannerAdView createBanner(@NonNull AdProvider provider);

    @Nullable
    IBannerAdView createDisconnectBanner(@NonNull AdProvider provider);
}
