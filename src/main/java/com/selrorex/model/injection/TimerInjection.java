/*
 * Starts each of its TimerTasks when the pre-action point is reached and stops them at the
 * post-action point or on cancel, so the timers run only between the two. It never reports to the
 * Callback, and its onActive and onInactive do nothing.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class TimerInjection implements Injection {
    private final TimerTask[] tasks;

    public TimerInjection(@NonNull TimerTask[] tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onActive() {

    }

    @Override
    public void onPreAction(@Nullable Callback callback) {
        for (TimerTask task : tasks) task.schedule();
    }

    @Override
    public void onPostAction() {
        for (TimerTask task : tasks) task.cancel();
    }

    @Override
    public void onInactive() {

    }

    @Override
    public void cancel() {
        for (TimerTask task : tasks) task.cancel();
    }
}
