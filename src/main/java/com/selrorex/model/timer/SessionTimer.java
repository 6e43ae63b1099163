/*
 * Wraps the platform countdown timer with a one-second tick. It remembers the remaining time and
 * forwards each tick, and the finish, to one optional listener.
 */
package com.selrorex.model.timer;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class SessionTimer extends CountDownTimer {
    private final long durationMillis;
    private long leftTimeMillis;
    private Listener listener;

    public SessionTimer(long millisInFuture) {
        // The second argument is the tick interval in milliseconds, so the listener hears about
        // once per second.
        super(millisInFuture, 1000);
        this.durationMillis = millisInFuture;
        // Until the first tick arrives, the remaining time reads as the full duration.
        this.leftTimeMillis = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        leftTimeMillis = millisUntilFinished;
        if (listener != null) {
            listener.onSessionTimerTick(this, millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        // The finish is reported through the tick callback with 0, so the listener needs no
        // separate end event.
        leftTimeMillis = 0;
        if (listener != null) {
            listener.onSessionTimerTick(this, 0);
        }
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public long getLeftTimeMillis() {
        return leftTimeMillis;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onSessionTimerTick(@NonNull SessionTimer timer, long leftTimeMillis);
    }
}
