/*
 * Holds a store product's id, type, price, currency and texts, all filled through setters. Only
 * the id, the price and the currency code can be read back.
 */
package com.selrorex.model.billing;

/**
 * A store product as the billing service describes it.
 */
public final class Product {
    private String id;
    private String type;
    /**
     * Price in millionths of the currency unit: 1990000 with currency code USD is 1.99.
     */
    private long priceMicros;
    private String currencyCode;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
