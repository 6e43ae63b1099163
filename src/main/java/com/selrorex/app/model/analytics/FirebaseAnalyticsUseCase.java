/*
 * Sends app events to Firebase Analytics, and the constructor tags them with the device id as a
 * user property. Events are dropped until setEnabled(true) is called. When enabled, each event is
 * logged with an optional tags string. An event whose first two arguments are a Purchase and a
 * Product is then logged again as a purchase with transaction id, currency and value. Categories
 * are ignored and screen views are not reported.
 */
package com.selrorex.app.model.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsUseCase implements IAnalyticsUseCase {

    private final FirebaseAnalytics analytics;
    /**
     * Starts false, so nothing is sent until setEnabled(true) is called.
     */
    private boolean enabled;
    private String tags;

    public FirebaseAnalyticsUseCase(@NonNull Context context, @NonNull String deviceId) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("device_id", deviceId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public void event(@NonNull String event, Object... args) {
        if (enabled) {
            Bundle data = new Bundle();
            if (!TextUtils.isEmpty(tags)) {
                data.putString("tags", tags);
            }
            analytics.logEvent(event, data);
            // The purchase event reuses the same Bundle, so it carries the tags alongside its own
            // purchase fields.
            if (args.length >= 2 && args[0] instanceof Purchase && args[1] instanceof Product) {
                logEvent((Purchase) args[0], (Product) args[1], data);
            }
        }
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String event, Object... args) {
        event(event, args);
    }

    @Override
    public void screen(@Nullable String screen) {
    }

    private void logEvent(@NonNull Purchase purchase, @NonNull Product product, @NonNull Bundle data) {
        data.putString("transaction_id", purchase.getToken());
        data.putString("currency", product.getCurrencyCode());
        // The price is held in micros, so dividing by one million gives currency units: 4990000
        // becomes 4.99. The double cast stops integer division from dropping the fraction.
        data.putDouble("value", (double) product.getPriceMicros() / 1_000_000);
        analytics.logEvent("ecommerce_purchase", data);
    }
}
