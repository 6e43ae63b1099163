/*
 * Static helpers that turn configuration strings and data objects into model types: text codes
 * become ShowBehavior, AdNetwork.Type and Action.Status values, and ProviderData items become
 * AdProvider objects. Array converters map element by element, keep length and order, and return
 * null only for a null array. Unknown or empty codes give ShowBehavior.NONE for show behaviour and
 * null for the other two enums, so callers must handle null results and null entries.
 */
package com.selrorex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.interstitial.ShowBehavior;
import com.selrorex.model.config.injection.action.ProviderData;
import com.selrorex.model.injection.action.Action;

public final class DataConvertUtils {

    /**
     * No instances; every member is static.
     */
    private DataConvertUtils() {
    }

    @NonNull
    public static ShowBehavior convertShowBehavior(final String showBehavior) {
        // TextUtils.isEmpty catches both null and the empty string; a switch on a null String
        // would throw NullPointerException.
        if (TextUtils.isEmpty(showBehavior)) {
            return ShowBehavior.NONE;
        }
        // Matching is exact and case-sensitive, so "popup" falls through to NONE.
        switch (showBehavior) {
            case "FOREGROUND":
                return ShowBehavior.FOREGROUND;
            case "POPUP":
                return ShowBehavior.POPUP;
            case "CLEAR_TOP":
                return ShowBehavior.CLEAR_TOP;
            default:
                return ShowBehavior.NONE;
        }
    }

    @Nullable
    public static AdProvider[] convertAdProviders(final ProviderData[] providersDatas) {
        if (providersDatas == null) {
            return null;
        }
        final int length = providersDatas.length;
        // The result has the same length as the input, and a null element becomes an empty
        // AdProvider rather than null.
        final AdProvider[] providers = new AdProvider[length];
        for (int i = 0; i < length; i++) {
            providers[i] = convertAdProvider(providersDatas[i]);
        }
        return providers;
    }

    @NonNull
    public static AdProvider convertAdProvider(final ProviderData providersData) {
        // A new object is always returned; for null input no setter runs, so its fields keep their
        // defaults.
        final AdProvider adProvider = new AdProvider();
        if (providersData != null) {
            // An unrecognised type code stores a null type; for example "ADMOB" without the
            // underscore gives null.
            adProvider.setType(convertAdNetworkType(providersData.getType()));
            adProvider.setUnitId(providersData.getUnitId());
            adProvider.setWeight(providersData.getWeight());
        }
        return adProvider;
    }

    @Nullable
    public static AdNetwork.Type convertAdNetworkType(final String type) {
        // The empty check again keeps a null String out of the switch.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            case "FACEBOOK":
                return AdNetwork.Type.FACEBOOK;
            case "AD_MOB":
                return AdNetwork.Type.AD_MOB;
            case "TWITTER":
                return AdNetwork.Type.TWITTER;
            default:
                return null;
        }
    }

    @Nullable
    public static Action.Status[] convertActionStatuses(final String[] actionStatuses) {
        if (actionStatuses == null) {
            return null;
        }
        final int length = actionStatuses.length;
        // A null or unknown code becomes a null entry; for example {"ANY", "done"} gives {ANY,
        // null}.
        final Action.Status[] statuses = new Action.Status[length];
        for (int i = 0; i < length; i++) {
            statuses[i] = convertActionStatus(actionStatuses[i]);
        }
        return statuses;
    }

    @Nullable
    public static Action.Status convertActionStatus(final String actionStatus) {
        if (TextUtils.isEmpty(actionStatus)) {
            return null;
        }
        // Case-sensitive, so "success" returns null.
        switch (actionStatus) {
            case "ANY":
                return Action.Status.ANY;
            case "ERROR":
                return Action.Status.ERROR;
            case "CANCEL":
                return Action.Status.CANCEL;
            case "SUCCESS":
                return Action.Status.SUCCESS;
            default:
                return null;
        }
    }
}
