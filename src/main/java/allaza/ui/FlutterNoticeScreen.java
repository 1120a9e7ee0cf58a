/*
 * Generic notice screen. A button press arrives as a method named after the button, and the state
 * key formed by that name plus "action" decides whether the press closes the screen.
 */
package allaza.ui;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import allaza.Rockstar;

/**
 * Shows its args; a button whose "<button>action" is "dismiss" closes it and calls dismissed.
 */
public class FlutterNoticeScreen extends FlutterScreen {
    private final Rockstar.Callback dismissed;

    public FlutterNoticeScreen(HashMap<String, Object> args, Rockstar.Callback dismissed, String screenName) {
        super("/notice", "NoticeScreen", args, screenName);
        this.dismissed = dismissed;
    }

    @Override
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // E.g. a call "button1" looks up "button1action"; any other value goes to FlutterScreen,
        // which closes only on a call named dismiss.
        if ("dismiss".equals(state.get(call.method + "action"))) {
            dismiss(host, call, result);
        } else {
            super.handleMethodCall(call, result);
        }
    }

    @Override
    public void dismiss(FlutterScreenHost screenHost, MethodCall call, MethodChannel.Result result) {
        super.dismiss(screenHost, call, result);
        dismissed.callback();
    }
}
