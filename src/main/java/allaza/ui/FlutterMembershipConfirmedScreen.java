/*
 * Builds a fixed notice telling the player that a membership unlocks the full game, with one
 * primary PLAY button.
 */
package allaza.ui;

import java.util.HashMap;

import allaza.Lang;
import allaza.Rockstar;

/**
 * Tells that the membership unlocks the full game; its button closes it and calls done.
 */
public class FlutterMembershipConfirmedScreen extends FlutterNoticeScreen {

    public FlutterMembershipConfirmedScreen(Rockstar.Callback done) {
        super(getArgs(), done, "Membership Confirmed");
    }

    private static HashMap<String, Object> getArgs() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("logo", Rockstar.GfxLogo());
        args.put("background", Rockstar.GfxBackground());
        args.put("heading", Lang.get("MEMBERSHIP_CONFIRMED_HEADING", "Membership confirmed"));
        args.put("subheading", Lang.get(
                "MEMBERSHIP_CONFIRMED_SUBHEADING",
                "Your [gtaplus] membership unlocks the full game for as long as you remain subscribed."
        ));
        args.put("button1", Lang.get("MEMBERSHIP_CONFIRMED_PLAY", "PLAY"));
        args.put("button1style", "primary");
        // This action is what makes FlutterNoticeScreen treat a button1 press as a close that then
        // calls done.
        args.put("button1action", "dismiss");
        return args;
    }
}
