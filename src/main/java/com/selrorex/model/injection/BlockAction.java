/*
 * Wraps an Action and forwards onActive, onAction, onInactive and cancel to it unchanged, adding a
 * nullable status list that BlockInjection reads. For a pre-action the list decides which final
 * status counts as success; for a post-action it decides which earlier result lets it run.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.injection.action.Action;

public final class BlockAction implements Action {
    private final Action action;
    private final Action.Status[] statuses;

    public BlockAction(@NonNull Action action, @Nullable Action.Status[] statuses) {
        this.action = action;
        this.statuses = statuses;
    }

    @Override
    public void onActive() {
        action.onActive();
    }

    @Override
    public void onAction(@Nullable Callback callback) {
        action.onAction(callback);
    }

    @Override
    public void onInactive() {
        action.onInactive();
    }

    @Override
    public void cancel() {
        action.cancel();
    }

    /**
     * Null here means any final pre-action status counts as success, while a post-action with null
     * statuses never runs.
     */
    @Nullable
    public Status[] getStatuses() {
        return statuses;
    }
}
