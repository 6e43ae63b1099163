/*
 * A mutable settings bag for the session countdown: whether it runs, a remove-timer flow value,
 * the total and warning durations, and limits on how often it may be reset. The shorter
 * constructors chain down to the full one and fill in defaults.
 */
package com.selrorex.model.timer;

import com.selrorex.model.client.RemoveTimerFlow;

public final class SessionTimerConfig {
    private boolean enabled;
    private RemoveTimerFlow removeTimerFlow;
    /**
     * Must be above 0, or SessionTimerUseCase.startSessionTimer creates no timer.
     */
    private long durationMillis;
    /**
     * Passed to subscribers alongside the remaining time; nothing compares it with durationMillis.
     */
    private long warningMillis;
    private long resetIntervalMillis;
    private int resetMaxCount;

    public SessionTimerConfig() {
        // By default the timer is enabled and the flow is DISABLED.
        this(true, RemoveTimerFlow.DISABLED);
    }

    public SessionTimerConfig(boolean enabled, RemoveTimerFlow removeTimerFlow) {
        // The defaults are 3,600,000 ms (one hour) in total and 600,000 ms (ten minutes) of
        // warning.
        this(enabled, removeTimerFlow, 60 * 60 * 1000, 10 * 60 * 1000);
    }

    public SessionTimerConfig(boolean enabled, RemoveTimerFlow removeTimerFlow, long durationMillis, long warningMillis) {
        // In SessionTimerUseCase.isCanBeReset, a reset interval and max count of 0 mean no waiting
        // between resets and no cap on their number.
        this(enabled, removeTimerFlow, durationMillis, warningMillis, 0, 0);
    }

    public SessionTimerConfig(boolean enabled, RemoveTimerFlow removeTimerFlow, long durationMillis, long warningMillis, long resetIntervalMillis, int resetMaxCount) {
        this.enabled = enabled;
        this.removeTimerFlow = removeTimerFlow;
        this.durationMillis = durationMillis;
        this.warningMillis = warningMillis;
        this.resetIntervalMillis = resetIntervalMillis;
        this.resetMaxCount = resetMaxCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RemoveTimerFlow getRemoveTimerFlow() {
        return removeTimerFlow;
    }

    public void setRemoveTimerFlow(RemoveTimerFlow removeTimerFlow) {
        this.removeTimerFlow = removeTimerFlow;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getWarningMillis() {
        return warningMillis;
    }

    public void setWarningMillis(long warningMillis) {
        this.warningMillis = warningMillis;
    }

    public long getResetIntervalMillis() {
        return resetIntervalMillis;
    }

    public void setResetIntervalMillis(long resetIntervalMillis) {
        this.resetIntervalMillis = resetIntervalMillis;
    }

    public int getResetMaxCount() {
        return resetMaxCount;
    }

    public void setResetMaxCount(int resetMaxCount) {
        this.resetMaxCount = resetMaxCount;
    }
}
