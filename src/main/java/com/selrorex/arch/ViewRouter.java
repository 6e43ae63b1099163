package com.selrorex.arch;

import android.support.annotation.NonNull;

/**
 * Shows the view named by a marker class; returns whether it was handled.
 */
public interface ViewRouter {

    boolean onShowView(@NonNull Class<?> view, Object... args);
}
