package com.selrorex.model.config.injection.action;

import com.google.gson.annotations.SerializedName;

/**
 * One ad provider to choose from: network name ("AD_MOB", "FACEBOOK", "TWITTER"), unit and weight.
 */
public final class ProviderData {
    @SerializedName("type")
    private String type;
    @SerializedName("unitId")
    private String unitId;
    @SerializedName("weight")
    private int weight;

    public String getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getWeight() {
        return weight;
    }
}
