package com.selrorex.model.application;

/**
 * Stored by name().
 */
public enum Rate {
    NONE,
    YES,
    LATER
}
