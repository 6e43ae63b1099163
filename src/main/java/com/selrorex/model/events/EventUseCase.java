/*
 * Broadcasts each Event to subscribers: event() wraps the value in a Notifier whose accept hands
 * it to onEvent, and the inherited notify applies that Notifier to the registered Observer
 * instances.
 */
package com.selrorex.model.events;

import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;

public final class EventUseCase extends AtomicObservable<EventUseCase.Observer> {

    public interface Observer {
        void onEvent(@NonNull Event event);
    }

    public void event(@NonNull final Event event) {
        notify(new Notifier<Observer>() {
            @Override
            public void accept(Observer subscriber) {
                subscriber.onEvent(event);
            }
        });
    }
}
