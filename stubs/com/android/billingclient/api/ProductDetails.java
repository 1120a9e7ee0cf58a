package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's product (see BillingClient).
 */
public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    public ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        // An offer is always set here, whereas Play Billing's getOneTimePurchaseOfferDetails gives
        // null for subscriptions.
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
