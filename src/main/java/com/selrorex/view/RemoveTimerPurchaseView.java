package com.selrorex.view;

/**
 * Route key: removes the timer through a one-time purchase; args[0] is the product id.
 */
public interface RemoveTimerPurchaseView {
}
