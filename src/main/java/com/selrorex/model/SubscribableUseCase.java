package com.selrorex.model;

import com.selrorex.arch.AtomicObservable;

/**
 * Use case whose accept pushes its current state: a new subscriber gets it at once and
 * notify(this) sends it to all.
 */
public abstract class SubscribableUseCase<S> extends AtomicObservable<S> implements AtomicObservable.Notifier<S> {

    @Override
    protected void onSubscribe(S subscriber) {
        super.onSubscribe(subscriber);
        accept(subscriber);
    }
}
