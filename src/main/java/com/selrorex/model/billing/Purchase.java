/*
 * Records one product's purchase state: the product id, fixed at construction, plus an order id, a
 * developer payload, a token and the purchased flag, all of which can be changed later.
 */
package com.selrorex.model.billing;

/**
 * The state of one product as the billing service reports it; not purchased until told.
 */
public final class Purchase {
    private final String id;
    private String orderId;
    private String developerPayload;
    private String token;
    private boolean purchased;

    /**
     * Leaves every other field null and purchased false, for a product the billing service has not
     * reported as bought.
     */
    public Purchase(String id) {
        this.id = id;
    }

    /**
     * Builds the full state at once, as reported by the billing service.
     */
    public Purchase(String id, String orderId, String developerPayload, String token, boolean purchased) {
        this.id = id;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.token = token;
        this.purchased = purchased;
    }

    public String getId() {
        return id;
    }

    /**
     * The order id can be set but has no getter here.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
