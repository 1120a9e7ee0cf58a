package allaza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvolor.gtactw.GameActivity;
import com.zenvolor.oswrapper.GameActivityTest;
import com.zenvolor.oswrapper.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * Plays the Flutter UI's and the game's parts in tests: launches the game, opens the screen host
 * that the app started, reads what the host sent and taps as the UI does.
 */
public final class Ui {

    public static GameActivity launchGame() {
        NativeGame.INSTANCE.getFlowResults().clear();
        NativeGame.INSTANCE.setUserId("");
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    public static FlutterScreenHost openHost() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlutterScreenHost.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FlutterScreenHost.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> sent(FlutterScreenHost host) {
        return (Map<String, Object>) host.getFlutterEngine().getDartExecutor().lastSent.arguments;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> state(FlutterScreenHost host) {
        return (Map<String, Object>) sent(host).get("state");
    }

    public static void tap(FlutterScreenHost host, String method, Object arguments) {
        host.getFlutterEngine().getDartExecutor().call("allaza/screen", method, arguments);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the game to receive the flow's result, and gives it. */
    public static Boolean result(String flow) throws InterruptedException {
        GameActivityTest.await(() -> NativeGame.INSTANCE.getFlowResults().containsKey(flow));
        return NativeGame.INSTANCE.getFlowResults().remove(flow);
    }
}
