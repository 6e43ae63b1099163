/*
 * Base class for an interstitial ad. Subclasses report progress through onLoading, onLoaded,
 * onError, onOpened and onClosed, which update the state and notify listeners. Callers use load to
 * check whether a load may begin and to arm two optional timers. One timer holds back the loaded
 * notice; the other turns a slow load into an error. show moves a loaded ad to SHOW, either now or
 * after a delay. All timers share one static Handler and are removed in onInactive.
 */
package com.selrorex.model.ads.interstitial;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class InterstitialView extends AtomicObservable<InterstitialView.Listener> {

    // The field is static, so all instances share this Handler. The no-argument constructor binds
    // it to the looper of the thread that initializes this class.
    private static final Handler handler = new Handler();

    // Subclass callbacks set LOADING, LOADED, ERROR and NONE. Only show sets SHOW.
    private InterstitialState state = InterstitialState.NONE;

    // While this is non-null, a delayed loaded notice is pending and onLoaded stays silent.
    private Runnable loadDelayRunnable;
    private Runnable loadTimeoutRunnable;
    private Runnable showDelayRunnable;

    public interface Listener {
        void onInterstitialViewLoaded(@NonNull InterstitialView interstitialView);
        void onInterstitialViewError(@NonNull InterstitialView interstitialView);
        void onInterstitialViewOpened(@NonNull InterstitialView interstitialView);
        void onInterstitialViewClosed(@NonNull InterstitialView interstitialView);
    }

    public static class SimpleListener implements Listener {

        @Override
        public void onInterstitialViewLoaded(@NonNull InterstitialView interstitialView) {

        }

        @Override
        public void onInterstitialViewError(@NonNull InterstitialView interstitialView) {

        }

        @Override
        public void onInterstitialViewOpened(@NonNull InterstitialView interstitialView) {

        }

        @Override
        public void onInterstitialViewClosed(@NonNull InterstitialView interstitialView) {

        }
    }

    @NonNull
    public final InterstitialState getState() {
        return state;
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
        return InterstitialState.NONE == state || InterstitialState.ERROR == state || InterstitialState.LOADING == state;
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
        // Every state other than LOADED returns false and is left unchanged.
        if (InterstitialState.LOADED == state) {
            state = InterstitialState.SHOW;
            showStarted = true;
        }
        return showStarted;
    }

    public void cancel() {
        // In SHOW, both cancel and destroy do nothing.
        if (InterstitialState.SHOW != state) {
            clear();
        }
    }

    public void destroy() {
        if (InterstitialState.SHOW != state) {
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
        state = InterstitialState.LOADING;
    }

    protected final void onError() {
        // Both load timers are cancelled first, so no delayed loaded notice or second timeout
        // error follows this one.
        cancelLoadWithDelay();
        cancelLoadWithTimeout();

        state = InterstitialState.ERROR;

        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onInterstitialViewError(InterstitialView.this);
            }
        });
    }

    protected final void onLoaded() {
        cancelLoadWithTimeout();

        state = InterstitialState.LOADED;

        // Example with a 2000 ms delay: a load done at 500 ms stays silent here, and the delay
        // runnable notifies at 2000 ms. A load done at 3000 ms finds the runnable already cleared
        // and notifies at once.
        if (loadDelayRunnable == null) {
            notify(new Notifier<Listener>() {
                @Override
                public void accept(Listener listener) {
                    listener.onInterstitialViewLoaded(InterstitialView.this);
                }
            });
        }
    }

    protected final void onOpened() {
        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onInterstitialViewOpened(InterstitialView.this);
            }
        });
    }

    protected final void onClosed() {

        // Resetting to NONE lets load() report again that a new load may start.
        state = InterstitialState.NONE;

        notify(new Notifier<Listener>() {
            @Override
            public void accept(Listener listener) {
                listener.onInterstitialViewClosed(InterstitialView.this);
            }
        });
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
                if (InterstitialState.LOADED == state) {
                    InterstitialView.this.notify(new Notifier<Listener>() {
                        @Override
                        public void accept(Listener listener) {
                            listener.onInterstitialViewLoaded(InterstitialView.this);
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
