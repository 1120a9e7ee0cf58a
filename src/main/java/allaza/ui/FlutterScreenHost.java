/*
 * An Activity that hosts one FlutterScreen at a time over its own Flutter engine. launch parks the
 * screen in a static map under a fresh id and sends only that id in the Intent; onCreate takes the
 * screen out again, sets the orientation and opens the allaza/screen channel. The channel's calls
 * go to the current screen, which can replace itself through setScreen or push its state through
 * show.
 */
package allaza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import allaza.Rockstar;

/**
 * The Activity that shows one FlutterScreen through the Flutter UI and hands the UI's calls to it.
 */
public class FlutterScreenHost extends Activity implements MethodChannel.MethodCallHandler {
    public enum Orientation { PORTRAIT, INDIFFERENT }

    private static final String EXTRA_SCREEN = "allaza.screen";
    private static final String EXTRA_ORIENTATION = "allaza.orientation";
    // screens handed to hosts that have not been created yet, by the id in their intent
    private static final HashMap<Integer, FlutterScreen> launched = new HashMap<>();
    private static int lastId = 0;

    private FlutterEngine engine;
    private MethodChannel channel;
    private FlutterScreen screen;

    public static void launch(Context context, FlutterScreen screen, Orientation orientation) {
        int id;
        synchronized (launched) {
            // Ids start at 1, so the 0 default of getIntExtra in onCreate never matches a parked
            // screen.
            id = ++lastId;
            launched.put(id, screen);
        }
        Intent intent = new Intent(context, FlutterScreenHost.class)
                .putExtra(EXTRA_SCREEN, id)
                .putExtra(EXTRA_ORIENTATION, orientation.name());
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlutterScreen first;
        synchronized (launched) {
            // remove, not get, so each parked screen is handed out once; a host recreated with the
            // same intent finds nothing and finishes.
            first = launched.remove(getIntent().getIntExtra(EXTRA_SCREEN, 0));
        }
        if (first == null) {
            finish();
            return;
        }

        boolean portrait = Orientation.PORTRAIT.name().equals(getIntent().getStringExtra(EXTRA_ORIENTATION));
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        engine = new FlutterEngine(this);
        // The channel must exist before setScreen, because show sends through it.
        channel = new MethodChannel(engine.getDartExecutor(), "allaza/screen");
        channel.setMethodCallHandler(this);
        setScreen(first);
    }

    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    public void setScreen(FlutterScreen screen) {
        this.screen = screen;
        // Setting host lets the screen call setState, close and setScreen on this activity.
        screen.host = this;
        show(screen);

        Bundle params = new Bundle();
        params.putString("screen_name", screen.screenName);
        Rockstar.event("screen_view", params);
    }

    /**
     * Sends the screen's route, name and state to the UI while it is the one shown.
     */
    void show(FlutterScreen screen) {
        // A screen that setScreen has replaced can still call setState; this check drops its
        // updates.
        if (screen != this.screen) {
            return;
        }
        HashMap<String, Object> message = new HashMap<>();
        message.put("route", screen.route);
        message.put("name", screen.name);
        // Copied so the message holds a map separate from the screen's own state.
        message.put("state", new HashMap<>(screen.state));
        channel.invokeMethod("setScreen", message);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        screen.handleMethodCall(call, result);
    }

    public void close(boolean ok) {
        setResult(ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
