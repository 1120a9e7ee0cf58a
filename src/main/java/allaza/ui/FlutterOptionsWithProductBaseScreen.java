/*
 * Drives the /options screen that sells the full game. It merges default buy and restore buttons
 * into the subclass's arguments, fetches the product when none is cached, and keeps the buy
 * button's label and style in step with the load result. Tapping the buy button runs the billing
 * purchase. The subclass picks the buy button's key and style, so every lookup uses buyButton plus
 * suffixes such as "style" and "subtitle". Loading, purchase callbacks and setLoading all push
 * partial maps to Flutter through setState, and subclasses hook in through loadingGotProduct and
 * purchaseDoneScreenDismissed.
 */
package allaza.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import allaza.GCState;
import allaza.GCSubscriptions;
import allaza.Include;
import allaza.Lang;
import allaza.Rockstar;
import allaza.utilities.Log;

public class FlutterOptionsWithProductBaseScreen extends FlutterScreen {
    private static final Log log = new Log("FlutterOptionsWithProductBaseScreen", true, true, true);

    /**
     * State key of the buy button; its style and subtitle live under this key plus "style" and
     * "subtitle".
     */
    private String buyButton;
    /**
     * Style restored on the buy button once a product has loaded.
     */
    private String buyButtonStyle;
    /**
     * Keeps loadProduct from starting a second fetch before the first result has been applied on
     * the main thread.
     */
    private boolean loading = false;

    public FlutterOptionsWithProductBaseScreen(
            String buyButton,
            String buyButtonStyle,
            HashMap<String, Object> screenArguments,
            String screenName
    ) {
        super(
                "/options",
                "OptionsScreen",
                addArgs(buyButton, buyButtonStyle, screenArguments),
                screenName
        );

        this.buyButton = buyButton;
        this.buyButtonStyle = buyButtonStyle;

        // addArgs sets the style to "issue" when no product was cached and the caller set no
        // style, and that value triggers the fetch.
        if (state.get(this.buyButton + "style").equals("issue")) {
            loadProduct();
        }
    }

    /**
     * Fills in only the keys the caller left out, so a subclass can override the buy or restore
     * button; the footer is the exception and is always written. It changes and returns the
     * caller's own map.
     */
    private static HashMap<String, Object> addArgs(
            String buyButton,
            String buyButtonStyle,
            HashMap<String, Object> args
    ) {
        String defaultText = Lang.get("UNLOCK_LOADING", "loading...");
        ProductDetails product = Rockstar.getSubscriptions().getFullGameProduct();
        Map<String, Object> defaultArgs = new HashMap<>();

        args.put(
                "footer",
                Lang.get(
                        "UNLOCK_FOOTER_ANDROID",
                        "By tapping Buy Full Game and completing your purchase, you confirm that you have read, understood, and agree to be bound by Rockstar's Terms of Service ([legalLink]), and acknowledge that you have read and understood the Privacy Policy ([privacyPolicyLink]).",
                        "[legalLink]",
                        Lang.get(
                                "SOCIALCLUB_LEGAL_LINK",
                                "https://www.zenvolor.com/legal"
                        ),
                        "[privacyPolicyLink]",
                        Lang.get(
                                "SOCIALCLUB_PRIVACY_LINK",
                                "https://www.zenvolor.com/privacy"
                        )
                )
        );

        defaultArgs.put(
                buyButton,
                product != null
                        ? Lang.get(
                        "UNLOCK_BUY_FULL_GAME",
                        "BUY FULL GAME [price]",
                        "[price]",
                        product.getOneTimePurchaseOfferDetails().getFormattedPrice()
                )
                        : defaultText
        );

        // "issue" marks a missing product so that the constructor starts loading it.
        defaultArgs.put(buyButton + "style", product == null ? "issue" : buyButtonStyle);

        defaultArgs.put(
                "button4",
                Lang.get(
                        "UNLOCK_RESTORE_PURCHASES",
                        "Restore Purchase"
                )
        );
        defaultArgs.put("button4style", "restorelink");

        for (Map.Entry<String, Object> entry: defaultArgs.entrySet()) {
            if (!args.containsKey(entry.getKey())) {
                args.put(entry.getKey(), entry.getValue());
            }
        }

        return args;
    }

    /**
     * Shows the loading label, requests products, and in either callback updates the button
     * through loadingGotProduct on the main looper. Errors, and results that are null or empty,
     * wait 1000 ms before that update; a non-empty result applies at once.
     */
    private void loadProduct() {
        log.info("loading products");
        if (this.loading) {
            return;
        }

        this.loading = true;

        HashMap<String, Object> args = new HashMap<>();
        args.put(buyButton, Lang.get("UNLOCK_LOADING", "loading..."));
        args.put(buyButton + "subtitle", "");
        args.put(buyButton + "style", "issue");

        setState(args);

        Rockstar.getSubscriptions().getProducts(new GCSubscriptions.ProductsCallback() {
            @Override
            public void onError(String code, String message, String error) {
                long delay = 1000;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log.info("on error: " + code + "," + message + "," + error);

                        // loading is cleared before the update so that a tap on the error button
                        // can start a new fetch.
                        loading = false;
                        loadingGotProduct(null);
                    }
                }, delay);
            }

            @Override
            public void onProducts(HashMap productDetails) {
                log.info("got products: " + productDetails);
                long delay = 0;

                if (productDetails == null || productDetails.size() == 0) {
                    delay = 1000;
                }

                if (delay != 0) {
                    log.info("no products returned");
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // The returned map is not read; the cached full game product is looked up
                        // again, and a null there leads to the error state.
                        loadingGotProduct(Rockstar.getSubscriptions().getFullGameProduct());
                    }
                }, delay);
            }
        });
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // Logs the tap, then starts the purchase if a product is cached, or otherwise retries the
        // fetch behind the "tap to try again" state. The channel result is answered right away,
        // not after the purchase ends.
        if (call.method.equals(buyButton)) {
            Bundle params = new Bundle();
            params.putString("element_label", buyButton);
            params.putString("text", stateString(buyButton, "").toLowerCase());
            Rockstar.event("cta_buy", params);

            final ProductDetails product = Rockstar.getSubscriptions().getFullGameProduct();
            if (product != null) {
                // Captured so the anonymous callback can reach this screen's host and methods.
                FlutterOptionsWithProductBaseScreen self = this;

                Rockstar.getSubscriptions().buy(
                        this.host,
                        product,
                        new GCSubscriptions.PurchaseCallback() {
                            @Override
                            public void onStart() {
                                HashMap<String, Object> args = new HashMap<>();
                                args.put("buttonsloading", true);
                                setState(args);
                            }

                            @Override
                            public void onSuccess() {
                                HashMap<String, Object> args = new HashMap<>();
                                args.put("buttonsloading", false);
                                setState(args);

                                Bundle params = new Bundle();
                                params.putString("product_name", product.getProductId());
                                Rockstar.event("purchase_success", params);

                                // Ownership is recorded before the notice appears, so the game is
                                // unlocked even if the notice is never dismissed.
                                GCState.setIsGameOwner(true);

                                HashMap<String, Object> noticeArgs = new HashMap<>();
                                noticeArgs.put("logo", Rockstar.GfxLogo());
                                noticeArgs.put("background", Rockstar.GfxBackground());
                                noticeArgs.put(
                                        "heading",
                                        Lang.get(
                                                "PURCHASE_COMPLETE_HEADING",
                                                "Thank you for your purchase"
                                        )
                                );
                                noticeArgs.put(
                                        "subheading",
                                        Lang.get(
                                                "PURCHASE_COMPLETE_SUBHEADING",
                                                "The full game is now unlocked and ready to play."
                                        )
                                );
                                noticeArgs.put(
                                        "button1",
                                        Lang.get(
                                                "PURCHASE_COMPLETE_OKAY",
                                                "Okay"
                                        )
                                );
                                noticeArgs.put("button1style", "primary");
                                noticeArgs.put("button1action", "dismiss");

                                // Replaces this screen with the notice; dismissing it logs
                                // play_game and runs the purchaseDoneScreenDismissed hook.
                                self.setScreen(new FlutterNoticeScreen(noticeArgs, () -> {
                                    Bundle dismissParams = new Bundle();
                                    dismissParams.putString("element_label", "purchased");
                                    dismissParams.putString("text", Lang.get("PURCHASE_COMPLETE_OKAY", "Okay"));
                                    Rockstar.event("play_game", dismissParams);

                                    self.purchaseDoneScreenDismissed();
                                }, "Game Purchased"));
                            }

                            @Override
                            public void onFailure(String code, String message, String error) {
                                HashMap<String, Object> args = new HashMap<>();
                                args.put("buttonsloading", false);
                                setState(args);

                                // A cancellation by the player only clears the loading state; any
                                // other code shows the error text in a dialog.
                                if (!"USER_CANCELED".equals(code)) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(self.host);

                                    alert
                                            .setTitle(Lang.get("ERROR_HEADING", "Error"))
                                            .setMessage(error);

                                    alert.setPositiveButton("OK", null);

                                    AlertDialog dialog = alert.create();
                                    dialog.show();
                                }
                            }
                        },
                        ""
                );
            } else {
                log.info("try loading product again");
                this.loadProduct();
            }
            result.success(null);
        } else if (call.method.equals("button4")) {
            Bundle params = new Bundle();
            params.putString("element_label", "button4");
            params.putString("text", stateString("button4", "").toLowerCase());
            Rockstar.event("cta_restore_purchase", params);

            if (Include.GTAPlus) {
                // redirect the user to the legacy GTA+ screen
                FlutterScreenHost.launch(host, new FlutterLegacyUpgradeScreen(), FlutterScreenHost.Orientation.INDIFFERENT);
            }
            result.success(null);
        } else {
            super.handleMethodCall(call, result);
        }
    }

    /**
     * Maps a load result to button state: a product gives the priced label and the subclass style,
     * while null gives an error label, a retry subtitle and "error" style. Subclasses that
     * override it call this first.
     */
    protected void loadingGotProduct(ProductDetails product) {
        HashMap<String, Object> args = new HashMap<>();

        if (product != null) {
            args.put(
                    buyButton,
                    Lang.get(
                            "UNLOCK_BUY_FULL_GAME",
                            "BUY FULL GAME [price]",
                            "[price]",
                            product.getOneTimePurchaseOfferDetails().getFormattedPrice()
                    )
            );
            args.put(buyButton + "subtitle", "");
            args.put(buyButton + "style", buyButtonStyle);
        } else {
            args.put(buyButton, Lang.get("UNLOCK_BUY_FULL_GAME_ERROR", "UNABLE TO LOAD PRICE"));
            args.put(
                    buyButton + "subtitle",
                    Lang.get("UNLOCK_BUY_FULL_GAME_TRY_AGAIN", "tap to try again")
            );
            args.put( buyButton + "style", "error");
        }

        setState(args);
    }

    /**
     * Toggles the buttons' loading indicator with a one-entry state map.
     */
    void setLoading(boolean loading) {
        setState(new HashMap() {{
            put("buttonsloading", loading);
        }});
    }

    /**
     * Hook for subclasses, run when the purchase notice is dismissed; it does nothing here.
     */
    public void purchaseDoneScreenDismissed() {

    }
}
