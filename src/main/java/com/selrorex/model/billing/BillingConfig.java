/*
 * Holds the store product ids read from the config: lists of premium and remove-timer ids, and one
 * active id for each premium plan and for remove-timer. It has only getters, so its fields are
 * only ever set by the JSON reader.
 */
package com.selrorex.model.billing;

/**
 * Store product ids from the config's "purchases" section; the field names are the JSON keys.
 */
public final class BillingConfig {
    /**
     * Null when the config has no such key, as is every field here.
     */
    private String[] premiumIds;
    private String[] removeTimerIds;
    private String activePremiumTrialId;
    private String activePremiumMonthlyId;
    private String activePremiumYearlyId;
    private String activeRemoveTimerId;
    private String activePremiumRemoveTimerId;

    public String[] getPremiumIds() {
        return premiumIds;
    }

    public String[] getRemoveTimerIds() {
        return removeTimerIds;
    }

    public String getActivePremiumTrialId() {
        return activePremiumTrialId;
    }

    public String getActivePremiumMonthlyId() {
        return activePremiumMonthlyId;
    }

    public String getActivePremiumYearlyId() {
        return activePremiumYearlyId;
    }

    public String getActiveRemoveTimerId() {
        return activeRemoveTimerId;
    }

    public String getActivePremiumRemoveTimerId() {
        return activePremiumRemoveTimerId;
    }
}
