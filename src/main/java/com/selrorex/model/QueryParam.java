package com.selrorex.model;

/**
 * A request value read each time a request is built.
 */
public interface QueryParam<T> {

    T get();
}
