/*
 * Sign-in screen. Its texts and an empty error go to the Flutter form, and handleMethodCall
 * answers the form's calls. A login attempt is checked for empty fields and then sent to the
 * account server. A failure writes a localized message into the error state and completes with
 * false, leaving the form open.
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
 * The sign-in form. "login" with email and password signs in, keeps the user and calls done with
 * the host; "skip" calls done with nobody signed in. An error stays on the screen.
 */
public class FlutterSocialClubLoginScreen extends FlutterScreen {
    public enum Mode { SlidingUpsell }

    private final Rockstar.TCallback<FlutterScreenHost> done;

    public FlutterSocialClubLoginScreen(Mode mode, Rockstar.TCallback<FlutterScreenHost> done) {
        super("/login", "LoginScreen", getArgs(mode), "Account Sign In");
        this.done = done;
    }

    private static HashMap<String, Object> getArgs(Mode mode) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("mode", mode.name());
        args.put("logo", Rockstar.GfxLogo());
        args.put("background", Rockstar.GfxBackground());
        args.put("heading", Lang.get("SOCIALCLUB_SIGNIN_HEADING", "Sign in to your account"));
        args.put("email", Lang.get("SOCIALCLUB_SIGNIN_EMAIL", "Email"));
        args.put("password", Lang.get("SOCIALCLUB_SIGNIN_PASSWORD", "Password"));
        args.put("login", Lang.get("SOCIALCLUB_SIGNIN_BUTTON", "SIGN IN"));
        args.put("skip", Lang.get("SOCIALCLUB_SIGNIN_SKIP", "Not now"));
        // Starts empty so the form shows no error until a failed attempt sets one through
        // setState.
        args.put("error", "");
        return args;
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "login":
                String email = call.argument("email");
                String password = call.argument("password");
                HashMap<String, Object> args = new HashMap<>();

                // The email is checked after trimming and the password as given, so an email of
                // only spaces is refused but a password of only spaces is sent.
                if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                    args.put("error", Lang.get("SOCIALCLUB_SIGNIN_EMPTY", "Enter your email and password."));
                    setState(args);
                    result.success(false);
                    break;
                }

                // The server gets the trimmed email; a null return means the credentials were
                // refused.
                RockstarUser user = AccountServer.signIn(email.trim(), password);
                if (user == null) {
                    args.put("error", Lang.get("SOCIALCLUB_SIGNIN_REFUSED", "The email or password is not correct."));
                    setState(args);
                    result.success(false);
                    break;
                }

                // Stored before done runs, so the handler in Rockstar.login finds a user and
                // closes the host with OK.
                GCState.setUser(user);
                result.success(true);
                done.callback(host);
                break;
            case "skip":
                result.success(null);
                // Skip leaves any stored user untouched and completes with null, not false.
                done.callback(host);
                break;
            default:
                super.handleMethodCall(call, result);
        }
    }
}
