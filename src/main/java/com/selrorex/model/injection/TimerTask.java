package com.selrorex.model.injection;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.injection.action.Action;

import java.util.concurrent.TimeUnit;

public final class TimerTask implements Runnable {
    /**
     * Created on the thread that loads the class, so that thread must have a Looper.
     */
    private static final Handler handler = new Handler();
    private final long delaySeconds;
    private final long periodSeconds;
    /**
     * Zero or a negative value repeats without limit; otherwise this is the total number of runs,
     * counting the first.
     */
    private final long execTimes;
    private final Action action;

    private int execCount;
    /**
     * Cleared by cancel, so a run still in flight then posts no next run.
     */
    private boolean scheduled;

    public TimerTask(long delaySeconds, long periodSeconds, long execTimes, @Nullable Action action) {
        this.delaySeconds = delaySeconds;
        this.periodSeconds = periodSeconds;
        this.execTimes = execTimes;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != null) {
            execCount++;
            action.onAction(new Action.Callback() {
                @Override
                public void onStatus(@NonNull Action.Status status) {
                    // With execTimes 3, rescheduling happens after runs 1 and 2, so there are 3
                    // runs in total; any final status, even ERROR, schedules the next run, while
                    // the interim PREPARE and START schedule nothing.
                    if (scheduled && status != Action.Status.PREPARE && status != Action.Status.START
                            && (execTimes <= 0 || execTimes > execCount)) {
                        // A period of zero or less re-runs immediately; for example 30 gives 30000
                        // ms.
                        handler.postDelayed(TimerTask.this, periodSeconds > 0 ? TimeUnit.SECONDS.toMillis(periodSeconds) : 0);
                    }
                }
            });
        }
    }

    void schedule() {
        if (action != null) {
            // The count resets so each schedule starts a fresh limit.
            execCount = 0;
            scheduled = true;
            action.onActive();
            handler.postDelayed(this, delaySeconds > 0 ? TimeUnit.SECONDS.toMillis(delaySeconds) : 0);
        }
    }

    void cancel() {
        if (action != null) {
            scheduled = false;
            action.onInactive();
            // Removes pending runs; a callback that arrives later from a run in flight posts none.
            handler.removeCallbacks(this);
        }
    }
}
