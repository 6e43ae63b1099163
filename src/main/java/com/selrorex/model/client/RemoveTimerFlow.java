/*
 * ordinal() follows the declaration order, so reordering the constants changes their ordinals.
 */
package com.selrorex.model.client;

public enum RemoveTimerFlow {
    DISABLED,
    PREMIUM,
    PURCHASE,
    REFERRER
}
