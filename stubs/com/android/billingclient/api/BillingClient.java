package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Play Billing, which no registry here serves. Products and their prices come from
 * catalog.properties beside this file. A purchase is refused (unpaid) and nothing is owned, unless
 * code among the tests sets paid; then a purchase is owned until the client is gone.
 */
public class BillingClient {
    public static boolean paid = false;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();

    /**
     * Play Billing has no public constructor: clients come from BillingClient.newBuilder(context)
     * and need startConnection before any query, which this stub skips.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void queryProductDetailsAsync(List<String> productIds, ProductDetailsResponseListener responseListener) {
        Properties catalog = new Properties();
        try (InputStream stream = BillingClient.class.getResourceAsStream("catalog.properties")) {
            catalog.load(stream);
        } catch (Exception e) {
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR, "catalog unavailable: " + e), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (String id : productIds) {
            if (catalog.containsKey(id)) {
                found.add(new ProductDetails(id, catalog.getProperty(id)));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * This stub calls the purchase listener before it returns, whereas Play Billing calls it
     * later, once the user finishes the flow.
     */
    public BillingResult launchBillingFlow(Activity activity, ProductDetails product) {
        if (paid) {
            Purchase purchase = new Purchase(product.getProductId());
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), List.of(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "Payment declined: this device takes no payments."), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }
}
