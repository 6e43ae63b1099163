/*
 * Base class for a rewarded video ad. Subclasses report progress through onLoading, onLoaded,
 * onError, onOpened, onClosed and onRewarded, which update the state and notify listeners. Callers
 * use load to check whether a load may begin and to arm a delayed loaded notice and a load
 * timeout. show checks for a loaded ad and resets the reward flag, either now or after a delay.
 * isRewarded tells whether a reward was reported since the last successful show. All timers share
 * one static Handler and are removed in onInactive.
 */
package com.selrorex.model.ads.rewarded_video;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class RewardedVideoView extends AtomicObservable<RewardedVideoView.Listener> {

    // The field is static, so all instances share this Handler. The no-argument constructor binds
    // it to the looper of the thread that initializes this class.
    private static final Handler handler = new Handler();

    // The state reaches SHOW only through onOpened; show leaves it as LOADED.
    private RewardedVideoState state = RewardedVideoState.NONE;

    // While the first field is non-null, a delayed loaded notice is pending and onLoaded stays
    // silent.
    private Runnable loadDelayRunnable;
    private Runnable loadTimeoutRunnable;
    private Runnable showDelayRunnable;

    // show clears this flag and onRewarded sets it. After close it reads true only if the subclass
    // reported a reward since the last successful show.
    private boolean rewarded;

    public interface Listener {
        void onRewardedVideoViewLoaded(@NonNull RewardedVideoView rewardedVideoView);
        void onRewardedVideoViewError(@NonNull RewardedVideoView rewardedVideoView);
        void onRewardedVideoViewOpened(@NonNull RewardedVideoView rewardedVideoView);
        void onRewardedVideoViewClosed(@NonNull RewardedVideoView rewardedVideoView);
    }

    public static class SimpleListener implements Listener {

        @Override
        public void onRewardedVideoViewLoaded(@NonNull RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onRewardedVideoViewError(@NonNull RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onRewardedVideoViewOpened(@NonNull RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onRewardedVideoViewClosed(@NonNull RewardedVideoView rewardedVideoView) {

        }
    }

    @NonNull
    public final RewardedVideoState getState() {
        return state;
    }

    public final boolean isRewarded() {
        return rewarded;
    }

    // Timers are armed only when load() allows it. A LOADED or SHOW view returns false and
    // schedules nothing. A zero or negative value skips that timer.
    public boolean load(long delayMillis, long timeoutMillis) {
        boolean loadStarted = false;
        if (load()) {
            if (delayMillis > 0) {
                loadWithDelay(delayMillis);
            }
            if (timeoutMillis > 0) {
                loadWithTimeout(timeoutMillis);
            }
            loadStarted = true;
        }
        return loadStarted;
    }

    // This does not start loading. It only reports whether a load may begin: true for NONE, ERROR
    // and LOADING.
    public boolean load() {
        return RewardedVideoState.NONE == state || RewardedVideoState.ERROR == state || RewardedVideoState.LOADING == state;
    }

    // Any positive delay returns true at once, even if the deferred show later finds the view not
    // loaded.
    public boolean show(long delayMillis) {
        boolean showStarted;
        if (delayMillis > 0) {
            showWithDelay(delayMillis);
            showStarted = true;
        } else {
            showStarted = show();
        }
        return showStarted;
    }

    public boolean show() {
        boolean showStarted = false;
        // The state stays LOADED, so a second call before onOpened also returns true and clears
        // the flag again.
        if (RewardedVideoState.LOADED == state) {
            rewarded = false;
            showStarted = true;
        }
        return showStarted;
    }

    public void cancel() {
        // In SHOW, both cancel and destroy do nothing.
        if (RewardedVideoState.SHOW != state) {
            clear();
        }
    }

    public void destroy() {
        if (RewardedVideoState.SHOW != state) {
            clear();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        // Removing all three pending runnables stops any of them from firing after this point.
        cancelLoadWithDelay();
        cancelLoadWithTimeout();
        cancelShowWithDelay();
    }

    protected final void onLoading() {
        state = RewardedVideoState.LOADING;
    }

    protected final void onError() {
        // Both load timers are cancelled first, so no delayed loaded notice or second timeout
        // error follows this one.
        cancelLoadWithDelay();
        cancelLoadWithTimeout();

        state = RewardedVideoState.ERROR;

        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onRewardedVideoViewError(RewardedVideoView.this);
            }
        });
    }

    protected final void onLoaded() {
        cancelLoadWithTimeout();

        state = RewardedVideoState.LOADED;

        // Example with a 2000 ms delay: a load done at 500 ms stays silent here, and the delay
        // runnable notifies at 2000 ms. A load done at 3000 ms finds the runnable already cleared
        // and notifies at once.
        if (loadDelayRunnable == null) {
            notify(new Notifier<Listener>() {
                @Override
                public void accept(Listener listener) {
                    listener.onRewardedVideoViewLoaded(RewardedVideoView.this);
                }
            });
        }
    }

    protected final void onOpened() {
        // Here, not in show, the view enters SHOW. From then on cancel and destroy do nothing
        // until onClosed.
        state = RewardedVideoState.SHOW;

        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onRewardedVideoViewOpened(RewardedVideoView.this);
            }
        });
    }

    protected final void onClosed() {

        // Resetting to NONE lets load() report again that a new load may start. The rewarded flag
        // is kept so it can be read after close.
        state = RewardedVideoState.NONE;

        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onRewardedVideoViewClosed(RewardedVideoView.this);
            }
        });
    }

    protected final void onRewarded() {
        rewarded = true;
    }

    private void loadWithDelay(long delayMillis) {
        cancelLoadWithDelay();

        loadDelayRunnable = new Runnable() {
            @Override
            public void run() {
                // The field is cleared first, so a later onLoaded notifies directly. If loading is
                // still running when the delay ends, no notice is sent here; onLoaded sends it
                // later.
                loadDelayRunnable = null;
                if (RewardedVideoState.LOADED == state) {
                    RewardedVideoView.this.notify(new Notifier<Listener>() {
                        @Override
                        public void accept(Listener listener) {
                            listener.onRewardedVideoViewLoaded(RewardedVideoView.this);
                        }
                    });
                }
            }
        };
        handler.postDelayed(loadDelayRunnable, delayMillis);
    }

    private void cancelLoadWithDelay() {
        if (loadDelayRunnable != null) {
            handler.removeCallbacks(loadDelayRunnable);
            loadDelayRunnable = null;
        }
    }

    private void loadWithTimeout(long timeoutMillis) {
        cancelLoadWithTimeout();

        loadTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                loadTimeoutRunnable = null;
                // A timeout takes the same error path as a failed load, so the state becomes
                // ERROR.
                onError();
            }
        };
        handler.postDelayed(loadTimeoutRunnable, timeoutMillis);
    }

    private void cancelLoadWithTimeout() {
        if (loadTimeoutRunnable != null) {
            handler.removeCallbacks(loadTimeoutRunnable);
            loadTimeoutRunnable = null;
        }
    }

    private void showWithDelay(long delayMillis) {
        cancelShowWithDelay();

        showDelayRunnable = new Runnable() {
            @Override
            public void run() {
                showDelayRunnable = null;
                // The outcome of the deferred show is discarded.
                show();
            }
        };
        handler.postDelayed(showDelayRunnable, delayMillis);
    }

    private void cancelShowWithDelay() {
        if (showDelayRunnable != null) {
            handler.removeCallbacks(showDelayRunnable);
            showDelayRunnable = null;
        }
    }
}
