package com.selrorex.view;

/**
 * Route key: removes the timer through a premium subscription; args[0] is the subscription id.
 */
public interface RemoveTimerPremiumView {
}
