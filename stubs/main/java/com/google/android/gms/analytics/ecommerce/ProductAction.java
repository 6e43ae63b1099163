// Stand-in for Google Analytics' ecommerce ProductAction (play-services-analytics).
package com.google.android.gms.analytics.ecommerce;

/**
 * Keeps only action and transaction id, unlike Analytics'.
 */
public final class ProductAction {

    private final String action;
    private String transactionId;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    @Override
    public String toString() {
        return action + " transaction=" + transactionId;
    }
}
