/*
 * Notice screen that restores an earlier full-game purchase. The constructor fills the state with
 * texts and images, and handleMethodCall answers button1 by asking billing, through
 * Rockstar.getSubscriptions, whether the product is owned. The answer arrives asynchronously: when
 * the product is found the player is marked as owner, the subheading is updated through setState,
 * and only then is the Flutter result completed with the boolean. Other calls, including dismiss,
 * go to FlutterScreen.
 */
package allaza.ui;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import allaza.GCState;
import allaza.Lang;
import allaza.Rockstar;

/**
 * Restores the full-game purchase: button1 asks billing for it and says what was found.
 */
public class FlutterLegacyUpgradeScreen extends FlutterScreen {

    public FlutterLegacyUpgradeScreen() {
        super("/notice", "NoticeScreen", getArgs(), "Restore Purchase");
    }

    private static HashMap<String, Object> getArgs() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("dismissable", true);
        args.put("logo", Rockstar.GfxLogo());
        args.put("background", Rockstar.GfxBackground());
        args.put("heading", Lang.get("RESTORE_HEADING", "Restore Purchase"));
        args.put("subheading", Lang.get("RESTORE_SUBHEADING", "Bought the full game before? Restore it on this device."));
        args.put("button1", Lang.get("RESTORE_BUTTON", "RESTORE"));
        return args;
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!call.method.equals("button1")) {
            super.handleMethodCall(call, result);
            return;
        }

        Rockstar.getSubscriptions().ownsFullGame(owned -> {
            HashMap<String, Object> args = new HashMap<>();
            if (owned) {
                // Persisting ownership makes Rockstar.inTrial false from now on.
                GCState.setIsGameOwner(true);
                args.put("subheading", Lang.get("RESTORE_DONE", "Your purchase has been restored. The full game is unlocked."));
            } else {
                args.put("subheading", Lang.get("RESTORE_NONE", "No purchase of the full game was found."));
            }
            setState(args);
            result.success(owned);
        });
    }
}
