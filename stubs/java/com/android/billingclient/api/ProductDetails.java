/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayBilling".
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
