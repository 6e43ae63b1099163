package com.selrorex.view;

/**
 * Route key: starts a premium subscription; args[0] is the product id.
 */
public interface SubscriptionView {
}
