package com.selrorex.arch;

import android.support.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe observable with synchronous delivery. Subscribing, unsubscribing and notifying are
 * safe from inside a delivery and from any thread.
 */
public abstract class AtomicObservable<T> {

    public interface Notifier<T> {
        void accept(T subscriber);
    }

    private final CopyOnWriteArrayList<T> subscribers = new CopyOnWriteArrayList<>();

    /**
     * The first subscriber makes this active before its own onSubscribe runs. Subscribing twice
     * is ignored.
     */
    @NonNull
    public Subscription subscribe(@NonNull final T subscriber) {
        boolean added;
        boolean first;
        synchronized (subscribers) {
            added = subscribers.addIfAbsent(subscriber);
            first = added && subscribers.size() == 1;
        }
        if (first) {
            onActive();
        }
        if (added) {
            onSubscribe(subscriber);
        }
        return new Subscription() {
            @Override
            public void unsubscribe() {
                AtomicObservable.this.unsubscribe(subscriber);
            }
        };
    }

    public void unsubscribe(@NonNull T subscriber) {
        boolean removed;
        boolean last;
        synchronized (subscribers) {
            removed = subscribers.remove(subscriber);
            last = removed && subscribers.isEmpty();
        }
        if (removed) {
            onUnsubscribe(subscriber);
        }
        if (last) {
            onInactive();
        }
    }

    /**
     * Delivers to the subscribers present now; one that leaves during the delivery is skipped.
     */
    protected void notify(@NonNull Notifier<T> notifier) {
        for (T subscriber : subscribers) {
            if (subscribers.contains(subscriber)) {
                notifier.accept(subscriber);
            }
        }
    }

    protected void clear() {
        for (T subscriber : subscribers) {
            unsubscribe(subscriber);
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    protected void onSubscribe(T subscriber) {
    }

    protected void onUnsubscribe(T subscriber) {
    }
}
