/*
 * Wraps a billing client around the single full-game product id named in the config. getProducts
 * queries that product's details, caches the full-game entry for getFullGameProduct and reports
 * through ProductsCallback. buy remembers one PurchaseCallback and launches the billing flow,
 * whose outcome arrives later in onPurchasesUpdated. ownsFullGame scans existing purchases.
 * Billing failures reach callers as string codes from codeOf and localized messages from Lang.
 */
package allaza;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The full-game product through billing: its price, buying it and whether it is owned.
 */
public class GCSubscriptions {
    public interface ProductsCallback {
        void onProducts(HashMap<String, ProductDetails> productDetails);

        void onError(String code, String message, String error);
    }

    public interface PurchaseCallback {
        void onStart();

        void onSuccess();

        void onFailure(String code, String message, String error);
    }

    private final BillingClient client;
    private ProductDetails fullGameProduct;
    /**
     * Holds the callback of the purchase in progress; a second buy before the first completes
     * replaces it, so only the latest caller hears the result.
     */
    private PurchaseCallback purchaseCallback;

    GCSubscriptions(Context context) {
        client = new BillingClient(context, this::onPurchasesUpdated);
    }

    public void getProducts(ProductsCallback callback) {
        String fullGameId = GCState.conf().products.fullGame;
        client.queryProductDetailsAsync(Collections.singletonList(fullGameId), (result, productDetails) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onError(codeOf(result), Lang.get("PRODUCTS_ERROR", "The price could not be loaded."), result.getDebugMessage());
                return;
            }
            HashMap<String, ProductDetails> products = new HashMap<>();
            for (ProductDetails product : productDetails) {
                products.put(product.getProductId(), product);
            }
            // Stays null when the product is not among the results; an error response returns
            // before this line and leaves the earlier cached value unchanged.
            fullGameProduct = products.get(fullGameId);
            callback.onProducts(products);
        });
    }

    public ProductDetails getFullGameProduct() {
        return fullGameProduct;
    }

    public void buy(Activity activity, ProductDetails product, PurchaseCallback callback, String obfuscatedAccountId) {
        purchaseCallback = callback;
        // onStart runs before the flow is launched, so the caller can show progress; the outcome
        // comes later through onPurchasesUpdated.
        callback.onStart();
        client.launchBillingFlow(activity, product);
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The callback is taken and cleared before use, so each purchase result is delivered once
        // and updates with no pending purchase are ignored.
        PurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        if (callback == null) {
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            callback.onSuccess();
        } else {
            callback.onFailure(codeOf(result), Lang.get("PURCHASE_FAILED", "The purchase could not be completed."), result.getDebugMessage());
        }
    }

    /**
     * Whether the player owns the full-game product.
     */
    public void ownsFullGame(Rockstar.TCallback<Boolean> callback) {
        String fullGameId = GCState.conf().products.fullGame;
        client.queryPurchasesAsync((result, purchases) -> {
            boolean owned = false;
            for (Purchase purchase : purchases) {
                // Ownership becomes true if any purchase lists the id, and once true it stays
                // true.
                owned |= purchase.getProducts().contains(fullGameId);
            }
            callback.callback(owned);
        });
    }

    /**
     * Cancellation gets its own name so callers can treat it apart from failures; any other code
     * becomes, e.g., BILLING_6 for response code 6.
     */
    private static String codeOf(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                ? "USER_CANCELED"
                : "BILLING_" + result.getResponseCode();
    }
}
