/*
 * One ad source: network, unit id and the weight with which it is chosen. Gson maps the JSON keys
 * "type", "unitId" and "weight" to the fields.
 */
package com.selrorex.model.ads;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.utils.Objects;

import java.util.Random;

public final class AdProvider {

    private static final Random random = new Random();

    @Nullable
    private AdNetwork.Type type;
    @Nullable
    private String unitId;
    private int weight;

    /**
     * Picks one usable provider (with a type, a unit id and a positive weight) at random, each in
     * proportion to its weight; null when none is usable.
     */
    @Nullable
    public static AdProvider chooseAdProvider(@Nullable AdProvider[] providers) {
        int total = 0;
        if (providers != null) {
            for (AdProvider provider : providers) {
                if (isUsable(provider)) {
                    total += provider.weight;
                }
            }
        }
        if (total > 0) {
            int left = random.nextInt(total);
            for (AdProvider provider : providers) {
                if (isUsable(provider) && (left -= provider.weight) < 0) {
                    return provider;
                }
            }
        }
        return null;
    }

    private static boolean isUsable(@Nullable AdProvider provider) {
        return provider != null && provider.type != null && !TextUtils.isEmpty(provider.unitId) && provider.weight > 0;
    }

    @Nullable
    public AdNetwork.Type getType() {
        return type;
    }

    public void setType(@Nullable AdNetwork.Type type) {
        this.type = type;
    }

    @Nullable
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(@Nullable String unitId) {
        this.unitId = unitId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Equal by value, so a reloaded config with the same provider keeps its ad views.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdProvider)) {
            return false;
        }
        AdProvider other = (AdProvider) o;
        return type == other.type && Objects.equals(unitId, other.unitId) && weight == other.weight;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (type != null ? type.hashCode() : 0) + (unitId != null ? unitId.hashCode() : 0)) + weight;
    }
}
