package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.model.billing.Product;

/**
 * Premium offer with the billing products.
 */
public interface PremiumView {
    void onShowLoading();

    void onShowProducts(@Nullable Product[] products);
}
