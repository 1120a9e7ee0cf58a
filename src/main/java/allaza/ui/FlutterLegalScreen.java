/*
 * Shows the policy acceptance screen on the /legal route, with localized headings, two document
 * links and an acceptance checkbox. Tapping next hands the host to the complete callback, and
 * FlutterScreen then handles the same call; tapped document links open in an external viewer.
 */
package allaza.ui;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import allaza.Lang;
import allaza.Rockstar;

public class FlutterLegalScreen extends FlutterScreen {
    /**
     * Receives the host when next is tapped, so the caller decides what follows acceptance.
     */
    private Rockstar.TCallback<FlutterScreenHost> complete;

    public FlutterLegalScreen(Rockstar.TCallback<FlutterScreenHost> complete) {
        super(
                "/legal",
                "LegalScreen",
                getArgs(),
                "Policy Acceptance"
        );

        this.complete = complete;
    }

    private static HashMap<String, Object> getArgs() {
        HashMap<String, Object> args = new HashMap<>();

        args.put("logo", Rockstar.GfxLogo());
        // The background is a fixed asset path here, while the logo comes from Rockstar.GfxLogo()
        // like on the other screens.
        args.put("background", "assets/images/rockstarbg.png");
        args.put("heading", Lang.get("SOCIALCLUB_LAUNCHTERMS_HEADING", "Rockstar Games Policies & Terms"));
        args.put("subheading", Lang.get("SOCIALCLUB_LAUNCHTERMS_SUBHEADING", "The use of this software is subject to the following policies and terms"));
        args.put("link2", Lang.get("SOCIALCLUB_LAUNCHTERMS_TOS", "Terms of Service"));
        // Link targets come from the localization table with a built-in default, so each language
        // can supply its own address.
        args.put("link2url", Lang.get("SOCIALCLUB_LEGAL_LINK", "https://www.zenvolor.com/legal"));
        args.put("link3", Lang.get("SOCIALCLUB_LAUNCHTERMS_PP", "The Privacy Policy"));
        args.put("link3url", Lang.get("SOCIALCLUB_PRIVACY_LINK", "https://www.zenvolor.com/privacy"));
        args.put("checkbox", Lang.get("SOCIALCLUB_LAUNCHTERMS_CHECKBOX", "I accept the Terms of Service, and I acknowledge that I have read and understood the Privacy Policy."));
        args.put("next", Lang.get("SOCIALCLUB_LAUNCHTERMS_NEXT", "Next"));
        args.put("linkheading", Lang.get("SOCIALCLUB_LAUNCHTERMS_LINKHEADING", "Select a document to read it."));

        return args;
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "next":
                // The callback runs before the call is acknowledged, and the base handler still
                // receives the call afterwards.
                complete.callback(host);
                result.success(null);
                super.handleMethodCall(call, result);
                break;
            case "urltap":
                Object response = call.arguments;
                // An argument that is not a String is ignored, but the call is still acknowledged.
                if (response instanceof String) {
                    final String url = (String) response;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    host.startActivity(i);
                }
                result.success(null);
                break;
            default:
                super.handleMethodCall(call, result);
        }
    }
}
