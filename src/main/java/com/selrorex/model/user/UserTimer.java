/*
 * A Gson model for the timer response: an enabled flag, and referrer data read from the JSON key
 * "installs". Fields absent from the JSON stay false and null.
 */
package com.selrorex.model.user;

import com.google.gson.annotations.SerializedName;

public final class UserTimer {
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("installs")
    private UserReferrer referrer;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public UserReferrer getReferrer() {
        return referrer;
    }

    public void setReferrer(UserReferrer referrer) {
        this.referrer = referrer;
    }
}
