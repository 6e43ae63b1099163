/*
 * Describes a timed injection task as Gson binds it from JSON: a start delay, a repeat period, a
 * run count and the action to run. Values are only stored here; no scheduling happens in this
 * class.
 */
package com.selrorex.model.config.injection;

import com.selrorex.model.config.injection.action.ActionData;
import com.google.gson.annotations.SerializedName;

public final class TimerInjectionTaskData {
    /**
     * Delay and period are whole seconds held as longs; a missing key leaves them at 0.
     */
    @SerializedName("delaySeconds")
    private long delaySeconds;
    @SerializedName("periodSeconds")
    private long periodSeconds;
    /**
     * When the key is absent, Gson leaves this primitive at its default of 0.
     */
    @SerializedName("execTimes")
    private int execTimes;
    @SerializedName("action")
    private ActionData action;

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(long delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public long getPeriodSeconds() {
        return periodSeconds;
    }

    public void setPeriodSeconds(long periodSeconds) {
        this.periodSeconds = periodSeconds;
    }

    public int getExecTimes() {
        return execTimes;
    }

    public void setExecTimes(int execTimes) {
        this.execTimes = execTimes;
    }

    public ActionData getAction() {
        return action;
    }

    public void setAction(ActionData action) {
        this.action = action;
    }
}
