package allaza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.zenvolor.gtactw.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import allaza.GCConfig;
import allaza.GCState;
import allaza.Include;

@RunWith(RobolectricTestRunner.class)
public class GateTest {

    @After
    public void tearDown() {
        Include.GTAPlus = true;
        BillingClient.paid = false;
    }

    private static FlutterScreenHost showGate(GameActivity game) {
        game.services.rockstarShowGate();
        FlutterScreenHost host = Ui.openHost();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the price arrives
        return host;
    }

    private static void assertOpens(FlutterScreenHost host, String url) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void trialGateDismissedOrTaken() throws Exception {
        GameActivity game = Ui.launchGame();
        assertTrue(game.services.rockstarInTrial());
        FlutterScreenHost host = showGate(game);
        Map<String, Object> state = Ui.state(host);
        assertEquals("TRY GAME FOR 30:00 MIN", state.get("button2"));
        assertEquals("UNLOCK WITH [gtaplus]", state.get("button1"));
        assertEquals(true, state.get("dismissable"));
        Ui.tap(host, "footerurl", "https://www.zenvolor.com/legal");
        assertOpens(host, "https://www.zenvolor.com/legal");
        Ui.tap(host, "dismiss", null);
        assertTrue(host.isFinishing());
        assertFalse(Ui.result("gate"));

        host = showGate(game);
        Ui.tap(host, "button2", null);
        assertTrue(GCState.isTrialActive());
        assertTrue(host.isFinishing());
        assertTrue(Ui.result("gate"));
    }

    @Test
    public void trialSpentThenUp() throws Exception {
        Include.GTAPlus = false;
        GameActivity game = Ui.launchGame();
        GCState.setIsTrialActive(true);
        Thread.sleep(1100);
        Map<String, Object> state = Ui.state(showGate(game));
        assertTrue(state.get("button2").toString().startsWith("CONTINUE GAME FOR 29:5"));
        assertEquals("BUY FULL GAME $4.99", state.get("button1"));

        GCConfig.C.gates.config.timedGateSeconds = 1;
        state = Ui.state(showGate(game));
        assertEquals("", state.get("button2"));
        assertEquals(false, state.get("dismissable"));
    }

    @Test
    public void membershipUnlockSignsInThenFindsNoMembership() throws Exception {
        GameActivity game = Ui.launchGame();
        FlutterScreenHost gate = showGate(game);
        Ui.tap(gate, "button1", null);
        FlutterScreenHost login = Ui.openHost();
        assertEquals("LoginScreen", Ui.sent(login).get("name"));
        Ui.tap(login, "login", Map.of("email", "member@example.com", "password", "secret"));
        assertTrue(login.isFinishing());

        assertEquals("No active membership found", Ui.state(gate).get("heading"));
        Ui.tap(gate, "button1", null); // checks again: still none
        assertEquals("No active membership found", Ui.state(gate).get("heading"));
        Ui.tap(gate, "button2", null);
        assertEquals("/options", Ui.sent(gate).get("route"));
        assertFalse(gate.isFinishing());
    }

    @Test
    public void policiesLinksOpen() {
        GameActivity game = Ui.launchGame();
        game.services.rockstarShowInitial();
        FlutterScreenHost host = Ui.openHost();
        Ui.tap(host, "urltap", Ui.state(host).get("link3url"));
        assertOpens(host, "https://www.zenvolor.com/privacy");
    }

    @Test
    public void buyIsRefusedAndRestoreFindsNothing() {
        GameActivity game = Ui.launchGame();
        FlutterScreenHost gate = showGate(game);
        assertEquals("BUY FULL GAME $4.99", Ui.state(gate).get("button3"));
        assertTrue(Ui.state(gate).get("subheading").toString().contains("$4.99"));

        Ui.tap(gate, "button3", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Payment declined: this device takes no payments.", shadowOf(dialog).getMessage().toString());
        assertEquals(false, Ui.state(gate).get("buttonsloading"));
        assertFalse(GCState.isGameOwner());

        Ui.tap(gate, "button4", null);
        FlutterScreenHost restore = Ui.openHost();
        Ui.tap(restore, "button1", null);
        assertEquals("No purchase of the full game was found.", Ui.state(restore).get("subheading"));
        assertFalse(GCState.isGameOwner());
    }

    @Test
    public void priceMissingFromTheCatalogCanBeRetried() {
        GameActivity game = Ui.launchGame();
        GCConfig.C.products.fullGame = "com.zenvolor.gtactw.unknown";
        FlutterScreenHost gate = showGate(game);
        assertEquals("UNABLE TO LOAD PRICE", Ui.state(gate).get("button3"));
        assertEquals("tap to try again", Ui.state(gate).get("button3subtitle"));

        Ui.tap(gate, "button3", null);
        assertEquals("loading...", Ui.state(gate).get("button3"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("error", Ui.state(gate).get("button3style"));
    }

    @Test
    public void paidPurchaseUnlocksTheGame() throws Exception {
        BillingClient.paid = true;
        GameActivity game = Ui.launchGame();
        FlutterScreenHost gate = showGate(game);
        Ui.tap(gate, "button3", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Thank you for your purchase", Ui.state(gate).get("heading"));
        assertTrue(GCState.isGameOwner());
        assertFalse(game.services.rockstarInTrial());

        Ui.tap(gate, "button1", null);
        assertTrue(gate.isFinishing());
        assertTrue(Ui.result("gate"));
    }
}
