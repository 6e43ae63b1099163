package com.selrorex.arch;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Global registry of the shared instances, keyed by the declared type of their @Provide field.
 */
public final class Provider {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    private Provider() {
    }

    /**
     * Walks the class and its superclasses: a @Provide field holding a value is registered, a null
     * one is filled from the registry.
     */
    public static synchronized void provide(@NonNull Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Provide.class)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value != null) {
                        instances.put(field.getType(), value);
                    } else {
                        field.set(target, instances.get(field.getType()));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(@NonNull Class<T> type) {
        return (T) instances.get(type);
    }
}
