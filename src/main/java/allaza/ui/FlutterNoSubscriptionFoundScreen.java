/*
 * Notice screen for a signed-in account without an active membership. button1 asks the account
 * server for the user's membership again, stores the refreshed user and hands the host to found
 * only when the answer is ACTIVE. button2 hands the host to back only when back was offered. Both
 * buttons answer the Flutter call before running a callback, and any other call falls through to
 * FlutterScreen.
 */
package allaza.ui;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import accounts.AccountServer;
import allaza.GCState;
import allaza.Lang;
import allaza.Rockstar;
import allaza.RockstarUser;

/**
 * Says that the user has no active membership. button1 checks again and calls found once it is
 * active; button2, when back is offered, calls back.
 */
public class FlutterNoSubscriptionFoundScreen extends FlutterScreen {
    private final RockstarUser user;
    private final boolean backOffered;
    private final Rockstar.TCallback<FlutterScreenHost> back;
    private final Rockstar.TCallback<FlutterScreenHost> found;

    public FlutterNoSubscriptionFoundScreen(
            RockstarUser user,
            boolean backOffered,
            Rockstar.TCallback<FlutterScreenHost> back,
            Rockstar.TCallback<FlutterScreenHost> found
    ) {
        super("/notice", "NoticeScreen", getArgs(backOffered), "No Membership Found");
        this.user = user;
        this.backOffered = backOffered;
        this.back = back;
        this.found = found;
    }

    private static HashMap<String, Object> getArgs(boolean backOffered) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("logo", Rockstar.GfxLogo());
        args.put("background", Rockstar.GfxBackground());
        args.put("heading", Lang.get("NO_MEMBERSHIP_HEADING", "No active membership found"));
        args.put("subheading", Lang.get(
                "NO_MEMBERSHIP_SUBHEADING",
                "The account you signed in with has no active [gtaplus] membership."
        ));
        args.put("button1", Lang.get("NO_MEMBERSHIP_CHECK_AGAIN", "CHECK AGAIN"));
        // When back is not offered the label is empty, and handleMethodCall also ignores button2,
        // so the flag guards both the text and the action.
        args.put("button2", backOffered ? Lang.get("NO_MEMBERSHIP_BACK", "BACK") : "");
        return args;
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "button1":
                // The user object is updated in place even when the state stays NONE, but it is
                // persisted only when ACTIVE.
                user.subscriptionState = AccountServer.membership(user.id);
                // Answered before found runs, so the UI is not left waiting on whatever found does
                // with the host.
                result.success(null);
                if (user.subscriptionState == RockstarUser.SUBSCRIPTION_STATE.ACTIVE) {
                    GCState.setUser(user);
                    found.callback(host);
                }
                break;
            case "button2":
                result.success(null);
                if (backOffered) {
                    back.callback(host);
                }
                break;
            default:
                super.handleMethodCall(call, result);
        }
    }
}
