package allaza.ui;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that the Flutter UI draws from its route, name and state, and whose buttons come back
 * as method calls.
 */
public class FlutterScreen {
    public final String route;
    public final String name;
    public final String screenName;
    public final HashMap<String, Object> state;
    public FlutterScreenHost host;

    public FlutterScreen(String route, String name, HashMap<String, Object> args, String screenName) {
        this.route = route;
        this.name = name;
        this.state = args;
        this.screenName = screenName;
    }

    /**
     * Merges changes into the state and sends it to the UI.
     */
    public void setState(Map<String, Object> changes) {
        state.putAll(changes);
        if (host != null) {
            host.show(this);
        }
    }

    public String stateString(String key, String fallback) {
        Object value = state.get(key);
        return value == null ? fallback : value.toString();
    }

    /**
     * Answers "dismiss"; the screens handle their own calls before they get here.
     */
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("dismiss".equals(call.method)) {
            dismiss(host, call, result);
        }
    }

    public void dismiss(FlutterScreenHost screenHost, MethodCall call, MethodChannel.Result result) {
        screenHost.close(false);
        result.success(null);
    }

    /**
     * Shows another screen in the same host.
     */
    public void setScreen(FlutterScreen screen) {
        host.setScreen(screen);
    }
}
