package com.selrorex.model.ads;

import android.support.annotation.Nullable;

/**
 * A banner slot of the ads config: the providers to choose from (JSON key "providers").
 */
public final class BannerAd {

    @Nullable
    private AdProvider[] providers;

    @Nullable
    public AdProvider[] getProviders() {
        return providers;
    }
}
