package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A banner ad: one view shared by the screens that show it, moved from parent to parent.
 */
public interface IBannerAdView extends IAdView {

    void setListener(@Nullable Listener listener);

    @NonNull
    View banner();

    interface Listener extends IAdView.Listener<IBannerAdView> {
    }
}
