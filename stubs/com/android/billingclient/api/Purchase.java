package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase (see BillingClient).
 */
public class Purchase {
    private final String productId;

    public Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }
}
