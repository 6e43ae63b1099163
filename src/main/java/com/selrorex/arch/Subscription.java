package com.selrorex.arch;

/**
 * Handle that undoes one subscription.
 */
public interface Subscription {

    void unsubscribe();
}
