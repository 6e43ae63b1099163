/*
 * Builds the category and action strings used as analytics event names. It holds two fixed
 * categories, fixed referrer actions, and format templates that the two format methods fill in,
 * either from an ad's network and type or from an optional product id. Both methods format with
 * Locale.ENGLISH, so the output does not change with the device language.
 */
package com.selrorex.model.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.IAdInfo;

import java.util.Locale;

public final class Event {
    /**
     * Category has a private constructor, so these two constants are the only Category instances
     * that can exist.
     */
    public static final Category CATEGORY_REMOVE_TIMER = new Category("remove_timer");
    public static final Category CATEGORY_PREMIUM = new Category("premium");

    public static final String ACTION_REMOVE_TIMER_REFERRER_SHARE = "remove_timer_referrer_share";
    public static final String ACTION_REMOVE_TIMER_REFERRER_TIMER_REMOVED = "remove_timer_referrer_timer_removed";
    public static final String ACTION_REMOVE_TIMER_REFERRER_SHOW = "remove_timer_referrer_show";

    /**
     * Each template below has one %s slot, filled by format(String, String). For product id "abc",
     * FORMAT_ACTION_PREMIUM_CLICK gives "premium_abc_click"; for a null or empty id it gives
     * "premium_click".
     */
    public static final String FORMAT_ACTION_REMOVE_TIMER_CLICK = "remove_timer%s_click";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PURCHASE_SHOW = "remove_timer_purchase%s_show";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PREMIUM_SHOW = "remove_timer_premium%s_show";
    public static final String FORMAT_ACTION_PREMIUM_CLICK = "premium%s_click";
    public static final String FORMAT_ACTION_PREMIUM_SHOW = "premium%s_show";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PURCHASE_PURCHASED = "remove_timer_purchase%s_purchased";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PREMIUM_PURCHASED = "remove_timer_premium%s_purchased";
    public static final String FORMAT_ACTION_PREMIUM_PURCHASED = "premium%s_purchased";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PURCHASE_CANCELED = "remove_timer_purchase%s_canceled";
    public static final String FORMAT_ACTION_REMOVE_TIMER_PREMIUM_CANCELED = "remove_timer_premium%s_canceled";
    public static final String FORMAT_ACTION_PREMIUM_CANCELED = "premium%s_canceled";

    /**
     * These templates take two %s slots, filled in order by format(String, IAdInfo) with the
     * lowercased network type name and then the lowercased ad type name.
     */
    public static final String FORMAT_ACTION_AD_CLICKED = "%s_%s_clicked";
    public static final String FORMAT_ACTION_AD_REWARDED = "%s_%s_rewarded";
    public static final String FORMAT_ACTION_AD_OPENED = "%s_%s_opened";

    public static String format(@NonNull String formatAction, @NonNull IAdInfo adInfo) {
        return String.format(
                Locale.ENGLISH,
                formatAction,
                adInfo.getNetworkType().name().toLowerCase(Locale.ENGLISH),
                adInfo.getType().name().toLowerCase(Locale.ENGLISH));
    }

    /**
     * The underscore is prepended only for a non-empty id, so an absent id leaves no stray
     * separator in the action name.
     */
    public static String format(@NonNull String formatAction, @Nullable String productId) {
        return String.format(
                Locale.ENGLISH,
                formatAction,
                TextUtils.isEmpty(productId) ? "" : "_" + productId);
    }

    public static final class Category {
        private final String name;

        private Category(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
