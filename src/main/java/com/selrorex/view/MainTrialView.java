package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.model.ads.IBannerAdView;

/**
 * Main screen of a trial user.
 */
public interface MainTrialView extends MainTypeView {
    void showBanner(@Nullable IBannerAdView bannerAdView);
}
