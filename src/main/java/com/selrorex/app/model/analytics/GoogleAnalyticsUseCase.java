/*
 * Reports events and screen views to Google Analytics through up to two trackers, a main one and a
 * referrer one. Each tracker is created only when a non-empty id is supplied. Every event hit goes
 * to whichever trackers exist, optionally with the tags string as a custom dimension. When the
 * first two arguments are a Purchase and a Product, an extra ecommerce purchase hit follows, but
 * only on the main tracker. With neither tracker set, everything is silently dropped, so the id
 * setters must be called before anything is reported.
 */
package com.selrorex.app.model.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Map;

public final class GoogleAnalyticsUseCase implements IAnalyticsUseCase {
    @Nullable
    private Tracker tracker;
    @Nullable
    private Tracker referrerTracker;
    /**
     * Custom dimension slot for the tags. The default 0 turns the dimension off, because only
     * positive indexes are applied.
     */
    private int tagsIndex;
    private String tags;

    public void setAnalyticsId(@NonNull Context context, @Nullable String analyticsId) {
        tracker = createTracker(context, analyticsId);
    }

    public void setReferrerAnalyticsId(@NonNull Context context, @Nullable String referrerAnalyticsId) {
        referrerTracker = createTracker(context, referrerAnalyticsId);
    }

    public void setCustomDimensionTags(int tagsIndex, String tags) {
        this.tagsIndex = tagsIndex;
        this.tags = tags;
    }

    @Override
    public void event(@NonNull String event, Object... args) {
        send(null, event, args);
    }

    @Override
    public void event(@NonNull Event.Category category, @NonNull String event, Object... args) {
        send(category.getName(), event, args);
    }

    @Override
    public void screen(@Nullable String screen) {
        // One hit map is built and shared by both trackers. Each tracker's screen name is set just
        // before sending so the hit is attributed to that screen.
        Map<String, String> map = new HitBuilders.ScreenViewBuilder()
                .build();
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(map);
        }
        if (referrerTracker != null) {
            referrerTracker.setScreenName(screen);
            referrerTracker.send(map);
        }
    }

    @Nullable
    private Tracker createTracker(@NonNull Context context, @Nullable String analyticsId) {
        Tracker result = null;
        // A null or empty id returns null, which turns that tracker off. Exception reporting and
        // automatic activity tracking are switched off so that only explicit calls produce hits.
        if (!TextUtils.isEmpty(analyticsId)) {
            result = GoogleAnalytics.getInstance(context).newTracker(analyticsId);
            result.enableExceptionReporting(false);
            result.enableAutoActivityTracking(false);
        }
        return result;
    }

    private void send(@Nullable String category, @NonNull String event, Object... args) {
        // Nothing is built when both trackers are null.
        if (tracker != null || referrerTracker != null) {
            send(category, event);
            if (args.length >= 2 && args[0] instanceof Purchase && args[1] instanceof Product) {
                send(category, (Purchase) args[0], (Product) args[1]);
            }
        }
    }

    private void send(@Nullable String category, @NonNull String event) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event);
        // Example: index 3 with non-empty tags attaches them as dimension 3, while index 0 or
        // empty tags sends the plain event.
        if (tagsIndex > 0 && !TextUtils.isEmpty(tags)) {
            builder.setCustomDimension(tagsIndex, tags);
        }
        Map<String, String> map = builder.build();
        if (tracker != null) {
            tracker.send(map);
        }
        if (referrerTracker != null) {
            referrerTracker.send(map);
        }
    }

    private void send(@Nullable String category, @NonNull Purchase purchase, @NonNull Product product) {
        com.google.android.gms.analytics.ecommerce.Product eProduct =
                new com.google.android.gms.analytics.ecommerce.Product();
        eProduct.setId(purchase.getId());
        // Converts micros to units, so 1990000 becomes 1.99. The double cast prevents integer
        // division from losing the fraction.
        eProduct.setPrice((double) product.getPriceMicros() / 1_000_000);

        ProductAction eProductAction = new ProductAction("purchase");
        eProductAction.setTransactionId(purchase.getToken());

        Map<String, String> map = new HitBuilders.EventBuilder()
                .setCategory(category)
                .addProduct(eProduct)
                .setProductAction(eProductAction)
                .build();
        // Only the main tracker receives the purchase hit. The currency code is set on the tracker
        // itself, so it also applies to that tracker's later hits.
        if (tracker != null) {
            tracker.set("&cu", product.getCurrencyCode());
            tracker.send(map);
        }
    }
}
