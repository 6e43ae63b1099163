/*
 * Holds one pre or post hook of a block injection as Gson binds it from JSON: an on/off flag, a
 * set of status strings and the action to run. Values are only stored and returned here.
 */
package com.selrorex.model.config.injection;

import com.selrorex.model.config.injection.action.ActionData;
import com.google.gson.annotations.SerializedName;

public final class BlockInjectionActionData {
    @SuppressWarnings("WeakerAccess")
    @SerializedName("enabled")
    private boolean enabled;
    /**
     * Gson reads this array from either "continueStatuses" or "preStatusTriggers", but always
     * writes it back under "continueStatuses".
     */
    @SerializedName(value = "continueStatuses",
            alternate = {
                    "preStatusTriggers"
            })
    private String[] statuses;
    @SerializedName("action")
    private ActionData action;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ActionData getAction() {
        return action;
    }

    public void setAction(ActionData action) {
        this.action = action;
    }

    public String[] getStatuses() {
        return statuses;
    }

    public void setStatuses(String[] statuses) {
        this.statuses = statuses;
    }
}
