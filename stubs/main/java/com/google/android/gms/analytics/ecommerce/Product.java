// Stand-in for Google Analytics' ecommerce Product (play-services-analytics).
package com.google.android.gms.analytics.ecommerce;

/**
 * Keeps only id and price, unlike Analytics'.
 */
public final class Product {

    private String id;
    private double price;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        return "id=" + id + " price=" + price;
    }
}
