/*
 * KindMapper in ConfigRepository reads this class when "type" is "timer". Gson leaves tasks null
 * when the JSON has no "tasks" key.
 */
package com.selrorex.model.config.injection;

import com.google.gson.annotations.SerializedName;

/**
 * Injection whose actions run on timers.
 */
public final class TimerInjectionData extends InjectionData {
    @SerializedName("tasks")
    private TimerInjectionTaskData[] tasks;

    public TimerInjectionTaskData[] getTasks() {
        return tasks;
    }
}
