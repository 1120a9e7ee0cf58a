/*
 * Builds the purchase gate that offers the full game, an optional timed trial and, when
 * Include.GTAPlus is set, an unlock through membership. The static helpers read trial seconds
 * spent, the configured gate length and the membership limitation to build the screen arguments
 * before the superclass constructor runs. FlutterOptionsWithProductBaseScreen then handles product
 * loading and the buy button. handleMethodCall routes taps: button1 either starts the membership
 * login-and-check flow or falls through to the purchase path, and button2 starts the trial. The
 * completed callback fires on dismissal, trial start, membership confirmation and purchase notice
 * dismissal.
 */
package allaza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import allaza.GCConfig;
import allaza.GCState;
import allaza.Include;
import allaza.Lang;
import allaza.Rockstar;
import allaza.RockstarUser;
import allaza.services.limitations.Limitation;

public class FlutterGateScreen extends FlutterOptionsWithProductBaseScreen {

    /**
     * Invoked whenever the player may proceed past the gate; every exit path of this screen ends
     * by calling it.
     */
    private Rockstar.Callback completed;
    /**
     * Cleared only by the custom-text constructor so that loadingGotProduct keeps a caller's
     * subheader. The base constructor posts any product fetch result to the main looper, so by the
     * time loadingGotProduct runs, this field initializer has already taken effect.
     */
    private boolean setSubheaderWithPriceOnProductLoad = true;

    public FlutterGateScreen(boolean dismissable, Rockstar.Callback completed) {
        super(
                getDefaultButton(),
                getDefaultButtonStyle(),
                getArgs(
                        getDefaultHeader(),
                        getDefaultSubheader(),
                        dismissable
                ),
                getScreenName()
        );

        // if we already have the product, set it up
        ProductDetails product = Rockstar.getSubscriptions().getFullGameProduct();

        this.completed = completed;

        // The base class fetches only when no product was cached, so with a cached product this
        // call is what puts the price into the subheading.
        if (product != null) {
            loadingGotProduct(product);
        }
    }

    /**
     * Variant with caller-supplied texts; it does not apply a cached product here, leaving the buy
     * button as addArgs prepared it.
     */
    public FlutterGateScreen(
            String header, String subheader,
            boolean dismissable,
            Rockstar.Callback completed
    ) {
        super(
                getDefaultButton(), getDefaultButtonStyle(),
                getArgs(header, subheader, dismissable),
                getScreenName()
        );

        // A caller's subheader must survive the priced default that would otherwise replace it
        // when the product arrives.
        setSubheaderWithPriceOnProductLoad = false;
        this.completed = completed;
    }

    /**
     * Runs before the instance exists, so it reads only global state. Example: with
     * timedGateSeconds 600 and 120 seconds spent, timeLeft is 480 and the label uses CONTINUE
     * wording. With 0 spent it uses TRY wording for 600. With 700 spent it clamps to 0 and button2
     * is an empty string.
     */
    private static HashMap<String, Object> getArgs(
            String header, String subheader,
            boolean dismissable
    ) {
        int timeLeft = Math.max(0, GCState.conf().gates.config.timedGateSeconds - GCState.trialSecondsSpent());

        String trialButton = "";
        if (timeLeft > 0) {
            if (GCState.trialSecondsSpent() == 0) {
                trialButton = Lang.get(
                        "UNLOCK_TRY_GAME_FOR",
                        "TRY GAME FOR [minutes] MIN",
                        "[minutes]",
                        TrialBanner.durationString(timeLeft)
                );
            } else {
                trialButton = Lang.get(
                        "UNLOCK_CONTINUE_GAME_FOR",
                        "CONTINUE GAME FOR [minutes] MIN",
                        "[minutes]",
                        TrialBanner.durationString(timeLeft)
                );
            }
        }

        HashMap<String, Object> args = new HashMap<>();

        args.put("dismissable", dismissable);
        args.put("heading", header);
        args.put("subheading", subheader);
        args.put("logo", Rockstar.GfxLogo());
        args.put("background", Rockstar.GfxBackground());
        args.put("button2", trialButton);

        // Under Include.GTAPlus the buy button moves to button3, so button1 becomes the membership
        // unlock when the limitation is absent. button2 is rewritten with the TRY wording whenever
        // time is left, whatever the seconds spent.
        if (Include.GTAPlus) {
            if (!Rockstar.hasLimitation(Limitation.gtaPlus.INSTANCE)) {
                args.put("button1", Lang.get(
                        "UNLOCK_I_HAVE_GTAPLUS",
                        "UNLOCK WITH [gtaplus]"
                ));
                args.put("button1style", "awesome");
            }

            args.put("button2", timeLeft > 0 ? Lang.get(
                    "UNLOCK_TRY_GAME_FOR",
                    "TRY GAME FOR [minutes] MIN",
                    "[minutes]",
                    TrialBanner.durationString(timeLeft)
            ) : "");
        }

        return args;
    }

    /**
     * Chooses the key the base class treats as the buy button; handleMethodCall lets button1 reach
     * super only when it is that key.
     */
    private static String getDefaultButton() {
        if (Include.GTAPlus) {
            return "button3";
        }

        return "button1";
    }

    /**
     * Under Include.GTAPlus the buy button gets no style, while the membership button1 gets
     * "awesome" in getArgs.
     */
    private static String getDefaultButtonStyle() {
        if (Include.GTAPlus) {
            return "";
        }

        return "awesome";
    }

    private static String getDefaultHeader() {
        String header = Lang.get(
                "UNLOCK_HEADER_DEFAULT",
                "Buy [game] to unlock the full version of the game.",
                "[game]",
                GCConfig.C.general.name
        );

        // The membership wording is used only when the build includes it and the user has no
        // membership limitation.
        if (Include.GTAPlus && !Rockstar.hasLimitation(Limitation.gtaPlus.INSTANCE)) {
            header = Lang.get(
                    "UNLOCK_HEADER_GTAPLUS",
                    "Buy the Full Game or Unlock it with GTA+"
            );
        }

        return header;
    }

    private static String getDefaultSubheader() {
        String subheader = Lang.get(
                "UNLOCK_SUBHEADER_DEFAULT",
                "This game is free to play for the first [minutes] minutes.",
                "[minutes]",
                totalTrialTimeInMinutes()
        );

        // The longer membership text replaces the default only when Include.GTAPlus is on and the
        // limitation is absent; every other case ends with the default text.
        if (Include.GTAPlus) {
            if (!Rockstar.hasLimitation(Limitation.gtaPlus.INSTANCE)) {
                subheader = Lang.get(
                        "UNLOCK_SUBHEADER_GTAPLUS",
                        "This game is free to play for the first [minutes] minutes. Buy the full game or unlock it with your GTA+ Membership to access the full game for as long as it is included in GTA+ and you remain subscribed.",
                        "[minutes]",
                        totalTrialTimeInMinutes()
                );
            }
        } else {
            subheader = Lang.get(
                    "UNLOCK_SUBHEADER_DEFAULT",
                    "This game is free to play for the first [minutes] minutes.",
                    "[minutes]",
                    totalTrialTimeInMinutes()
            );
        }

        return subheader;
    }

    /**
     * Names the screen by whether trial time remains, with timeLeft computed the same way as in
     * getArgs, so 0 seconds left gives "Time is up".
     */
    private static String getScreenName() {
        int timeLeft = Math.max(0, GCState.conf().gates.config.timedGateSeconds - GCState.trialSecondsSpent());
        return "Purchase Gate - " + (timeLeft == 0 ? "Time is up" : "Continue");
    }

    /**
     * Formats the full configured gate length, not the time remaining. replace strips every ":00",
     * so a value like "10:00" becomes "10".
     */
    public static String totalTrialTimeInMinutes() {
        String minutes = TrialBanner.durationString(GCState.conf().gates.config.timedGateSeconds);

        if (minutes.endsWith(":00")) {
            minutes = minutes.replace(":00", "");
        }

        return minutes;
    }

    @Override
    public void dismiss(
            FlutterScreenHost screenHost,
            MethodCall call,
            MethodChannel.Result result
    ) {
        // Notifies the caller first, then lets the base class carry out the dismissal.
        completed.callback();

        super.dismiss(screenHost, call, result);
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // Opens a footer link tapped in the Flutter view with ACTION_VIEW; an argument that is
            // not a String is ignored.
            case "footerurl":
                Object response = call.arguments;
                if (response instanceof String) {
                    final String url = (String) response;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    host.startActivity(i);
                }

                break;
            case "button1":
                // With Include.GTAPlus, button1 is the membership unlock. Otherwise button1 is the
                // buy button and reaches super at the end of this case.
                if (Include.GTAPlus) {
                    Bundle params = new Bundle();
                    params.putString("element_label", "gateunlock");
                    params.putString("text",  state.get("button1").toString());
                    Rockstar.event("cta_unlock_game", params);

                    // Routes a signed-in user: an active subscription leads to the confirmation
                    // screen, whose completion releases the gate. Any other state shows the
                    // no-subscription screen, which can return to this gate or go on to
                    // confirmation.
                    final Rockstar.ABCallback<FlutterScreenHost, RockstarUser> callback = (host, user) -> {
                        if (user.subscriptionState == RockstarUser.SUBSCRIPTION_STATE.ACTIVE) {
                            host.setScreen(new FlutterMembershipConfirmedScreen(() -> completed.callback()));
                        } else {
                            host.setScreen(new FlutterNoSubscriptionFoundScreen(
                                    user,
                                    true,
                                    (screenHost) -> host.setScreen(this),
                                    (screenHost) -> host.setScreen(new FlutterMembershipConfirmedScreen(() -> completed.callback()))
                            ));
                        }
                    };

                    // Launches the login screen in portrait; after it closes, the check continues
                    // only if login left a user in GCState, otherwise the player stays on the
                    // gate.
                    final Runnable loginToSocialClub = () -> {
                        FlutterSocialClubLoginScreen screen = new FlutterSocialClubLoginScreen(
                                FlutterSocialClubLoginScreen.Mode.SlidingUpsell,
                                (loginHost) -> {
                                    loginHost.close(false);

                                    RockstarUser user = GCState.user();
                                    if (user != null) {
                                        callback.callback(host, user);
                                    }
                                }
                        );

                        FlutterScreenHost.launch(host, screen, FlutterScreenHost.Orientation.PORTRAIT);
                    };

                    // An existing user's token is checked first; an invalid token clears the user
                    // and forces a fresh login. The buttons show loading until the check answers
                    // on either branch.
                    final RockstarUser user = GCState.user();
                    if (user != null) {
                        setLoading(true);
                        Rockstar.checkAuthTokenValidity(ok -> {
                            if (!ok) {
                                Rockstar.invalidateUser();
                                loginToSocialClub.run();
                                setLoading(false);
                            } else {
                                callback.callback(host, user);
                                setLoading(false);
                            }
                        });
                    } else {
                        loginToSocialClub.run();
                    }

                    // Ends the membership path here so it never falls into the purchase handler
                    // below.
                    break;
                }

                super.handleMethodCall(call, result);
                break;
            case "button2":
                // Starting the trial logs the label, marks the trial active, releases the caller
                // and closes the host with true.
                Bundle params = new Bundle();
                params.putString("element_label", "button2");
                params.putString("text",  stateString("button2", "").toLowerCase());
                Rockstar.event("play_trial", params);

                GCState.setIsTrialActive(true);

                completed.callback();
                host.close(true);
                break;

            default:
                super.handleMethodCall(call, result);
        }
    }

    @Override
    protected void loadingGotProduct(ProductDetails product) {
        super.loadingGotProduct(product);

        if (!setSubheaderWithPriceOnProductLoad || product == null) {
            return;
        }

        HashMap<String, Object> args = new HashMap<>();
        args.put("subheading", Lang.get(
                "UNLOCK_SUBHEADER_DEFAULT_WITH_PRICE",
                "This game is free to play for the first [minutes] minutes. Buy the full game for just [price].",
                "[minutes]",
                totalTrialTimeInMinutes(),
                "[price]",
                product.getOneTimePurchaseOfferDetails().getFormattedPrice()
        ));

        // Membership wording replaces the plain priced text under the same condition as in
        // getDefaultHeader.
        if (Include.GTAPlus && !Rockstar.hasLimitation(Limitation.gtaPlus.INSTANCE)) {
            args.put("subheading", Lang.get(
                    "UNLOCK_SUBHEADER_WITH_PRICE",
                    "This game is free to play for the first [minutes] minutes. Buy the full game for [price] or unlock it with your GTA+ Membership to access the full game for as long as it is included in GTA+ and you remain subscribed.",
                    "[minutes]",
                    totalTrialTimeInMinutes(),
                    "[price]",
                product.getOneTimePurchaseOfferDetails().getFormattedPrice()
            ));
        }

        setState(args);
    }

    @Override
    public void purchaseDoneScreenDismissed() {
        completed.callback();
    }
}
