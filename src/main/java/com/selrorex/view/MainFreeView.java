package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.IBannerAdView;

/**
 * Main screen of a free user: banner and remove-timer button.
 */
public interface MainFreeView extends MainTypeView {
    void showBanner(@Nullable IBannerAdView bannerAdView);

    void showRemoveTimer(boolean show);
}
