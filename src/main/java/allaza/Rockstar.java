/*
 * Static entry point. setup wires application-wide state once (persisted state, config, billing
 * and an asynchronous limitations request) and records the latest game activity weakly; the other
 * methods read that state. login chains an optional policies screen into a sign-in screen,
 * showGate chooses between playing at once and a gate screen from ownership, membership and
 * remaining trial time, and the dialog helpers build notice screens. Every screen is started
 * through launch. Methods other than setup depend on it having run, because context, subscriptions
 * and the config start out null.
 */
package allaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import accounts.AccountServer;
import allaza.services.DefaultGCStateProvider;
import allaza.services.DefaultPermissionService;
import allaza.services.limitations.DefaultLimitationService;
import allaza.services.limitations.Limitation;
import allaza.services.limitations.providers.AgeRangeLimitationProvider;
import allaza.ui.FlutterGateScreen;
import allaza.ui.FlutterLegalScreen;
import allaza.ui.FlutterNoticeScreen;
import allaza.ui.FlutterScreen;
import allaza.ui.FlutterScreenHost;
import allaza.ui.FlutterSocialClubLoginScreen;
import allaza.utilities.Log;

/**
 * The library's front: set-up, limitations, account, trial, gate and dialogs.
 */
public class Rockstar {
    private static final Log log = new Log("Rockstar", true, true, true);
    /**
     * When this placement is passed to login, the policies screen comes before sign-in until the
     * policies have been accepted.
     */
    private static final String PLACEMENT_GAME_LOAD = "{rockstar:socialclub.gameload}";

    public interface Callback {
        void callback();
    }

    public interface TCallback<T> {
        void callback(T value);
    }

    public interface ABCallback<A, B> {
        void callback(A a, B b);
    }

    private static Context context;
    /**
     * Weak so the library does not keep a destroyed activity alive; get can return null, which
     * launch and requestReviewPotentially handle.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static GCSubscriptions subscriptions;
    /**
     * Starts as an already completed empty list so hasLimitation works before setup; setup
     * replaces it with the pending request.
     */
    static CompletableFuture<List<Limitation>> limitations = CompletableFuture.completedFuture(Collections.emptyList());

    /**
     * Called by the game's activity whenever it is created; the library is set up once for its
     * application.
     */
    public static void setup(Activity gameActivity) {
        // Refreshed on every call, even when the rest of set-up is skipped, so screens launch from
        // the newest activity.
        activity = new WeakReference<>(gameActivity);
        Context application = gameActivity.getApplicationContext();
        // The same application context means set-up already ran, so a recreated activity returns
        // here.
        if (application == context) {
            return;
        }
        context = application;
        log.info("setup");
        GCState.setup(application);
        try {
            // Loaded after GCState.setup and before GCSubscriptions is built, because billing
            // queries read the product id through GCState.conf.
            GCConfig.C = GCConfig.load(application);
        } catch (Exception e) {
            throw new IllegalStateException("allaza/config.json can't be read", e);
        }
        subscriptions = new GCSubscriptions(application);
        limitations = new DefaultLimitationService(
                new AgeRangeLimitationProvider(application, new DefaultPermissionService(new DefaultGCStateProvider()))
        ).requestLimitationsAsync();
    }

    /**
     * None until the limitations have arrived.
     */
    public static boolean hasLimitation(Limitation limitation) {
        // If the future completed exceptionally, getNow throws a CompletionException instead of
        // returning the fallback.
        return limitations.getNow(Collections.emptyList()).contains(limitation);
    }

    public static GCSubscriptions getSubscriptions() {
        return subscriptions;
    }

    public static void event(String name, Bundle params) {
        log.info("event: " + name + " " + params);
    }

    public static String GfxLogo() {
        return "assets/images/logo.png";
    }

    public static String GfxBackground() {
        return "assets/images/background.png";
    }

    public static void setLocalePriority(Context context, String[] tags) {
        Lang.setLocalePriority(context, tags);
    }

    // account

    public static String rockstarUserID() {
        RockstarUser user = GCState.user();
        // An empty string, not null, when nobody is signed in.
        return user == null ? "" : user.id;
    }

    /**
     * Done at once when somebody is signed in; else after the sign-in screen, which the policies
     * precede at game load until they have been accepted once.
     */
    public static void login(String placement, Callback done) {
        if (GCState.user() != null) {
            done.callback();
            return;
        }

        // Built up front so both branches below can show the same screen. Its handler closes the
        // host with OK only if a user was stored, then calls done either way.
        FlutterScreen signIn = new FlutterSocialClubLoginScreen(
                FlutterSocialClubLoginScreen.Mode.SlidingUpsell,
                host -> {
                    host.close(GCState.user() != null);
                    done.callback();
                }
        );

        if (PLACEMENT_GAME_LOAD.equals(placement) && !GCState.arePoliciesAccepted()) {
            // Accepting records it and swaps the sign-in screen into the same host instead of
            // launching another activity.
            launch(new FlutterLegalScreen(host -> {
                GCState.setPoliciesAccepted(true);
                host.setScreen(signIn);
            }));
        } else {
            launch(signIn);
        }
    }

    public static void logout() {
        RockstarUser user = GCState.user();
        if (user != null) {
            // The server sign-out runs before the local user is cleared, while the token is still
            // at hand.
            AccountServer.signOut(user.authToken);
        }
        invalidateUser();
    }

    public static void invalidateUser() {
        GCState.setUser(null);
    }

    public static void checkAuthTokenValidity(TCallback<Boolean> callback) {
        RockstarUser user = GCState.user();
        // With no stored user the server is not asked and the answer is false.
        callback.callback(user != null && AccountServer.isTokenValid(user.authToken));
    }

    // trial and gate

    private static boolean isMember() {
        RockstarUser user = GCState.user();
        return user != null && user.subscriptionState == RockstarUser.SUBSCRIPTION_STATE.ACTIVE;
    }

    private static int trialSecondsLeft() {
        // Clamped at 0, e.g. 600 configured seconds with 650 spent gives 0, not -50.
        return Math.max(0, GCState.conf().gates.config.timedGateSeconds - GCState.trialSecondsSpent());
    }

    public static boolean inTrial() {
        // Anyone who neither owns the game nor holds an ACTIVE membership counts as in trial.
        return !GCState.isGameOwner() && !isMember();
    }

    /**
     * Owners and members may play at once; anyone else gets the gate, dismissable while trial time
     * is left, and then whether they may play now.
     */
    public static void showGate(String placement, TCallback<Boolean> callback) {
        log.info("showGate: " + placement);
        if (!inTrial()) {
            callback.callback(true);
            return;
        }

        // The gate can be dismissed only while time remains. On close the state is read again, so
        // becoming owner or member while the gate was open lets the player in, as does an active
        // trial with time left.
        launch(new FlutterGateScreen(trialSecondsLeft() > 0, () -> callback.callback(
                !inTrial() || (GCState.isTrialActive() && trialSecondsLeft() > 0)
        )));
    }

    public static void showDialog(String id, HashMap<String, Object> args, Callback done) {
        // Copied so the added keys do not change the caller's map.
        HashMap<String, Object> noticeArgs = new HashMap<>(args);
        if ("cloudsavesdisabledfortrial".equals(id)) {
            noticeArgs.put("heading", Lang.get("CLOUD_SAVES_DISABLED_HEADING", "Cloud saves are disabled"));
            noticeArgs.put("subheading", Lang.get(
                    "CLOUD_SAVES_DISABLED_TEXT",
                    "Progress made during the trial is kept on this device only. Buy the full game to save to the cloud."
            ));
        }
        // Every dialog gets one Okay button with the dismiss action, which FlutterNoticeScreen
        // turns into closing the host and calling done.
        noticeArgs.put("button1", Lang.get("DIALOG_OKAY", "Okay"));
        noticeArgs.put("button1action", "dismiss");

        launch(new FlutterNoticeScreen(noticeArgs, done, "Dialog - " + id));
    }

    /**
     * Asks Play's in-app review flow, which decides by itself whether to show.
     */
    public static void requestReviewPotentially() {
        // Uses the application context, so this needs setup to have run; the flow launches only if
        // an activity is still reachable when the request succeeds.
        ReviewManager manager = ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnSuccessListener(reviewInfo -> {
            Activity current = activity.get();
            if (current != null) {
                manager.launchReviewFlow(current, reviewInfo).addOnSuccessListener(done -> log.info("review flow done"));
            }
        });
    }

    private static void launch(FlutterScreen screen) {
        Activity current = activity.get();
        // Falls back to the application context when the activity is gone, and
        // FlutterScreenHost.launch then adds NEW_TASK.
        FlutterScreenHost.launch(current != null ? current : context, screen, FlutterScreenHost.Orientation.INDIFFERENT);
    }
}
