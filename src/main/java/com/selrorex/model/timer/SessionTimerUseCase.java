/*
 * Runs at most one SessionTimer and relays each of its ticks to subscribers as duration, remaining
 * and warning milliseconds. startSessionTimer does nothing until a config is set and
 * setEnabled(true) has been called, and disabling stops the running timer. A reset restarts the
 * countdown and is rate-limited by the config's interval and count.
 */
package com.selrorex.model.timer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class SessionTimerUseCase extends SubscribableUseCase<SessionTimerUseCase.Subscriber> implements SessionTimer.Listener {
    @Nullable
    private SessionTimer timer;
    private SessionTimerConfig config;
    private long resetLastMillis;
    private int resetCount;
    /**
     * Starts false, so nothing runs until setEnabled(true) is called.
     */
    private boolean enabled;

    @Override
    public void accept(Subscriber subscriber) {
        if (timer != null) {
            subscriber.onSessionTimerTick(timer.getDurationMillis(), timer.getLeftTimeMillis(), config != null ? config.getWarningMillis() : 0);
        } else {
            // With no timer, subscribers get all zeros, which is also what they see after a stop.
            subscriber.onSessionTimerTick(0, 0, 0);
        }
    }

    @Override
    public void onSessionTimerTick(@NonNull SessionTimer timer, long leftTimeMillis) {
        notify(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!enabled) {
            stopSessionTimer();
        }
    }

    public void setSessionTimerConfig(@NonNull SessionTimerConfig config) {
        this.config = config;
    }

    public void startSessionTimer() {
        // Any unmet condition makes this call a silent no-op, including a second start while a
        // timer is running.
        if (timer == null && enabled && config != null && config.getDurationMillis() > 0) {
            timer = new SessionTimer(config.getDurationMillis());
            timer.setListener(this);
            timer.start();

            // A start counts as the last reset, so the first reset still waits a full interval.
            resetLastMillis = System.currentTimeMillis();
            resetCount = 0;
        }
    }

    public void stopSessionTimer() {
        if (timer != null) {
            // The listener is detached before cancel so that no late tick from this timer reaches
            // subscribers.
            timer.setListener(null);
            timer.cancel();
            timer = null;
            notify(this);
        }
    }

    public boolean isCanBeReset() {
        if (config != null) {
            final long now = System.currentTimeMillis();
            // Example: with an interval of 60,000 ms and a start 30,000 ms ago, this returns
            // false; with a max count of 3, it refuses after three resets.
            if (now - resetLastMillis < config.getResetIntervalMillis()) {
                return false;
            }
            if (config.getResetMaxCount() > 0 && resetCount >= config.getResetMaxCount()) {
                return false;
            }
        }
        return true;
    }

    public void resetSessionTimer() {
        if (timer != null) {
            // Calling start() on a cancelled countdown begins again from the full duration.
            timer.cancel();
            timer.start();

            resetLastMillis = System.currentTimeMillis();
            resetCount++;
        }
    }

    public interface Subscriber {
        void onSessionTimerTick(long durationMillis, long leftTimeMillis, long warningMillis);
    }
}
