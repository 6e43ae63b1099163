/*
 * Three user tiers with null-safe checks. Each helper compares by identity, so a null type is
 * false for all three; renaming a constant breaks stored names.
 */
package com.selrorex.model.user;

/**
 * Stored by name().
 */
public enum UserType {
    FREE,
    TRIAL,
    PREMIUM;

    public static boolean isFree(UserType type) {
        return FREE == type;
    }

    public static boolean isTrial(UserType type) {
        return TRIAL == type;
    }

    public static boolean isPremium(UserType type) {
        return PREMIUM == type;
    }
}
