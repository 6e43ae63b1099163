/*
 * Runs an optional pre-action when an injection point is reached and, once the host step is done,
 * an optional post-action gated on how the pre-action went. onPreAction stores the caller's
 * Injection.Callback and relays the pre-action's statuses to it: PREPARE and START go to onPrepare
 * and onStart, and any other status finishes the run as SUCCESS or FAILURE against the
 * pre-action's status list. The last status is kept in result, so onPostAction runs the
 * post-action only when that status is in the post-action's list, then resets it. The nested
 * Callback shows or closes a View by name.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.injection.action.Action;

public final class BlockInjection implements Injection {
    private final String name;
    private final BlockAction preAction;
    private final BlockAction postAction;

    /**
     * Last status the pre-action reported, or SUCCESS when there is no pre-action; null before any
     * status and after onPostAction.
     */
    private Action.Status result;
    /**
     * Callback of the current run; set to null once onFinish is delivered, so cancel cannot report
     * a second finish.
     */
    private Injection.Callback callback;

    public BlockInjection(
            @NonNull String name,
            @Nullable BlockAction preAction,
            @Nullable BlockAction postAction
    ) {
        this.name = name;
        this.preAction = preAction;
        this.postAction = postAction;
    }

    @Override
    public void onActive() {
        if (preAction != null) preAction.onActive();
        if (postAction != null) postAction.onActive();
    }

    @Override
    public void onPreAction(@Nullable final Injection.Callback callback) {
        if (preAction != null) {
            // Cleared so that onPostAction, if it comes before the pre-action reports anything, is
            // not gated on the previous run's status.
            result = null;
            this.callback = callback;
            preAction.onAction(new Action.Callback() {
                @Override
                public void onStatus(@NonNull Action.Status status) {
                    onPreActionStatus(preAction.getStatuses(), status);
                }
            });
        } else {
            // With no pre-action the run counts as SUCCESS at once, so a post-action listing
            // SUCCESS or ANY still runs; the callback is not stored, so cancel reports nothing
            // afterwards.
            result = Action.Status.SUCCESS;
            if (callback != null) {
                callback.onFinish(name, Result.SUCCESS);
            }
        }
    }

    @Override
    public void onPostAction() {
        // For example, post-action statuses {ERROR} run it only if the pre-action last reported
        // ERROR, and {ANY} run it after any reported status.
        if (postAction != null
                && result != null
                && postAction.getStatuses() != null
                && isContains(postAction.getStatuses(), result)) {
            postAction.onAction(null);
        }
        result = null;
    }

    @Override
    public void onInactive() {
        if (preAction != null) preAction.onInactive();
        if (postAction != null) postAction.onInactive();
    }

    @Override
    public void cancel() {
        if (preAction != null) preAction.cancel();
        // Reports CANCEL only while the run is unfinished, because the finishing path nulls
        // callback; the post-action is not cancelled here.
        if (callback != null) {
            callback.onFinish(name, Result.CANCEL);
            callback = null;
        }
    }

    private void onPreActionStatus(@Nullable Action.Status[] statuses, @NonNull Action.Status status) {
        // Interim PREPARE and START are stored too, so onPostAction called mid-run is gated on
        // that interim status.
        result = status;
        if (callback != null) {
            switch (status) {
                case PREPARE: {
                    callback.onPrepare(name);
                }
                break;
                case START: {
                    callback.onStart(name);
                }
                break;
                default: {
                    // Example: with pre-action statuses {SUCCESS}, a reported CANCEL finishes as
                    // FAILURE; with null statuses every final status finishes as SUCCESS.
                    callback.onFinish(
                            name,
                            (statuses == null || isContains(statuses, status))
                                    ? Injection.Result.SUCCESS
                                    : Injection.Result.FAILURE
                    );
                    // Later statuses from the same run, and a later cancel, then report nothing.
                    callback = null;
                }
                break;
            }
        }
    }

    private boolean isContains(@NonNull Action.Status[] statuses, @NonNull Action.Status status) {
        boolean res = false;
        for (Action.Status listed : statuses) {
            // ANY in the list matches every status; an empty list matches none.
            if (status == listed || Action.Status.ANY == listed) {
                res = true;
                break;
            }
        }
        return res;
    }

    public static class Callback extends Injection.Callback {
        /**
         * Used by every Callback built with the no-argument constructor; changing it affects only
         * callbacks created afterwards.
         */
        private static View defaultView = null;
        private final View view;

        public static void setDefaultView(View view) {
            defaultView = view;
        }

        public Callback() {
            this(defaultView);
        }

        public Callback(View view) {
            this.view = view;
        }

        @Override
        public void onPrepare(@NonNull String name) {
            super.onPrepare(name);
            if (view != null) {
                view.show(name);
            }
        }

        @Override
        public void onStart(@NonNull String name) {
            super.onStart(name);
            if (view != null) {
                // Closing on START as well as on finish hides the view shown at PREPARE once the
                // action's content begins.
                view.close(name);
            }
        }

        /**
         * The view is closed for every result, CANCEL included.
         */
        @Override
        public void onFinish(@NonNull String name, @NonNull Result result) {
            if (view != null) {
                view.close(name);
            }
        }

        public interface View {
            void show(@NonNull String name);

            void close(@NonNull String name);
        }
    }
}
