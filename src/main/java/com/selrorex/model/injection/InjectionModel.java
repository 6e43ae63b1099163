package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each name is in at most one of two maps: injections holds the idle ones and active holds those
 * with a run in progress.
 */
public final class InjectionModel {
    private final Map<String, Injection> injections = new HashMap<>();
    private final Map<String, Injection> active = new HashMap<>();
    private final Set<Injection> cleared = new HashSet<>();

    public void add(@NonNull String name, @NonNull Injection injection) {
        injection.onActive();
        injections.put(name, injection);
    }

    public void clear() {
        for (Injection injection : injections.values()) {
            injection.onInactive();
        }
        injections.clear();
        // Runs in progress end as usual; put() then deactivates them instead of keeping them.
        cleared.addAll(active.values());
    }

    public void onPreAction(@NonNull String name, @Nullable Injection.Callback callback) {
        Injection injection;
        // Calling onPreAction again for a name that is already running reuses the same instance
        // instead of starting a second one.
        if (active.containsKey(name)) {
            injection = active.get(name);
        } else {
            injection = injections.remove(name);
        }
        if (injection != null) {
            active.put(name, injection);
            injection.onPreAction(callback);
        } else {
            if (callback != null) {
                callback.onFinish(name, Injection.Result.SUCCESS);
            }
        }
    }

    public void onPostAction(@NonNull String name) {
        final Injection injection = active.remove(name);
        if (injection != null) {
            injection.onPostAction();
            // Returns the injection to the idle map once the run ends, unless a newer one was
            // added meanwhile.
            put(name, injection);
        }
    }

    public void cancel(@NonNull String name) {
        final Injection injection = active.remove(name);
        if (injection != null) {
            injection.cancel();
            put(name, injection);
        }
    }

    /**
     * If add() registered a replacement while this one was running, the old instance is
     * deactivated and the new one is kept; one that clear() removed while running is deactivated
     * too.
     */
    private void put(@NonNull String name, @NonNull Injection injection) {
        if (cleared.remove(injection) || injections.containsKey(name)) {
            injection.onInactive();
        } else {
            injections.put(name, injection);
        }
    }
}
