package allaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.zenvolor.gtactw.GameActivity;
import com.zenvolor.oswrapper.NativeGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import allaza.services.DefaultGCStateProvider;
import allaza.services.DefaultPermissionService;
import allaza.services.limitations.DefaultLimitationService;
import allaza.services.limitations.Limitation;
import allaza.services.limitations.TitleAccessReason;
import allaza.services.limitations.providers.AgeRangeLimitationProvider;
import allaza.ui.FlutterScreenHost;
import allaza.ui.Ui;

@RunWith(RobolectricTestRunner.class)
public class RockstarTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final List<Limitation> UNDER_AGE = List.of(Limitation.dataCollection.INSTANCE, Limitation.auth.INSTANCE, Limitation.gtaPlus.INSTANCE);

    @After
    public void tearDown() {
        AgeSignalsManager.deviceResult = null;
        Rockstar.setLocalePriority(app, new String[0]);
    }

    private List<Limitation> limitations() throws Exception {
        return new DefaultLimitationService(new AgeRangeLimitationProvider(app, new DefaultPermissionService(new DefaultGCStateProvider())))
                .requestLimitationsAsync().get(5, TimeUnit.SECONDS);
    }

    private static void override(Integer age) {
        DefaultGCStateProvider state = new DefaultGCStateProvider();
        state.setUserAgeOverride(age);
        state.setIsUserAgeOverridden(true);
    }

    @Test
    public void ageOverrideOf12LimitsTheLibraryAndItsGate() {
        GCState.setup(app);
        override(12);
        GameActivity game = Ui.launchGame();
        Rockstar.limitations.join();
        assertTrue(Rockstar.hasLimitation(Limitation.gtaPlus.INSTANCE));
        assertTrue(game.services.rockstarInTrial());

        game.services.rockstarShowGate();
        Map<String, Object> gate = Ui.state(Ui.openHost());
        assertFalse(gate.containsKey("button1"));
        assertEquals("Buy Zenvolor Streets to unlock the full version of the game.", gate.get("heading"));
    }

    @Test
    public void limitationsFromTheAgeOverride() throws Exception {
        GCState.setup(app);
        override(12);
        assertEquals(UNDER_AGE, limitations());
        override(18);
        assertEquals(List.of(), limitations());
        override(null);
        assertEquals(List.of(), limitations());
    }

    @Test
    public void limitationsFromTheAgeSignals() throws Exception {
        GCState.setup(app);
        assertEquals("no result", List.of(), limitations());
        Object[][] cases = {
                {2, null, List.of(new Limitation.titleAccess(TitleAccessReason.AWAITING_APPROVAL), Limitation.dataCollection.INSTANCE, Limitation.auth.INSTANCE, Limitation.gtaPlus.INSTANCE)},
                {3, null, List.of(new Limitation.titleAccess(TitleAccessReason.DECLINED_APPROVAL), Limitation.dataCollection.INSTANCE, Limitation.auth.INSTANCE, Limitation.gtaPlus.INSTANCE)},
                {0, 12, List.of()},
                {4, 12, List.of()},
                {1, 12, UNDER_AGE},
                {1, 18, List.of()},
        };
        for (Object[] c : cases) {
            AgeSignalsManager.deviceResult = AgeSignalsResult.builder().setUserStatus((Integer) c[0]).setAgeUpper((Integer) c[1]).build();
            assertEquals("status " + c[0], c[2], limitations());
        }
    }

    @Test
    public void langFallbackPlaceholdersAndLocalePriority() {
        assertEquals("TRY GAME FOR 5 MIN [gtaplus]", Lang.get("NO_SUCH_KEY", "TRY GAME FOR [minutes] MIN [gtaplus]", "[minutes]", "5"));

        GameActivity game = Ui.launchGame();
        game.services.rockstarSetLocalePriority("fr-FR");
        game.services.rockstarShowInitial();
        Map<String, Object> legal = Ui.state(Ui.openHost());
        assertEquals("Suivant", legal.get("next"));
        assertEquals("Règles et conditions", legal.get("heading"));
    }

    @Test
    public void trialAndOwnershipAreKept() throws Exception {
        GCState.setup(app);
        assertEquals(0, GCState.trialSecondsSpent());
        GCState.setIsTrialActive(true);
        GCState.setIsGameOwner(true);
        Thread.sleep(1100);
        GCState.setup(app);
        assertTrue(GCState.isTrialActive());
        assertTrue(GCState.isGameOwner());
        assertTrue(GCState.trialSecondsSpent() >= 1);
    }

    @Test
    public void signInWithPoliciesFirstAtGameLoadThenSignOut() throws Exception {
        GameActivity game = Ui.launchGame();
        game.services.rockstarShowInitial();
        FlutterScreenHost host = Ui.openHost();
        assertEquals("LegalScreen", Ui.sent(host).get("name"));
        Ui.tap(host, "next", null);
        assertEquals("LoginScreen", Ui.sent(host).get("name"));

        Ui.tap(host, "login", Map.of("email", "player@example.com", "password", "secret"));
        assertTrue(host.isFinishing());
        assertTrue(Ui.result("initial"));
        String id = NativeGame.INSTANCE.getUserId();
        assertFalse(id.isEmpty());

        game.services.rockstarSignOut();
        assertTrue(Ui.result("signOut"));
        assertEquals("", NativeGame.INSTANCE.getUserId());

        // the policies were accepted: sign-in comes at once, and the same email gives the same id
        game.services.rockstarSignIn();
        host = Ui.openHost();
        assertEquals("LoginScreen", Ui.sent(host).get("name"));
        Ui.tap(host, "login", Map.of("email", "player@example.com", "password", ""));
        assertEquals("Enter your email and password.", Ui.state(host).get("error"));
        assertFalse(host.isFinishing());
        Ui.tap(host, "login", Map.of("email", "player@example.com", "password", "secret"));
        assertTrue(Ui.result("signIn"));
        assertEquals(id, NativeGame.INSTANCE.getUserId());
    }

    @Test
    public void cloudDisabledNoticeAndReview() throws Exception {
        GameActivity game = Ui.launchGame();
        game.services.rockstarShowCloudDisabled();
        FlutterScreenHost host = Ui.openHost();
        assertEquals("Cloud saves are disabled", Ui.state(host).get("heading"));
        assertNotEquals("", Ui.state(host).get("subheading"));
        Ui.tap(host, "button1", null);
        assertTrue(host.isFinishing());
        assertTrue(Ui.result("cloudDisabled"));

        game.services.rockstarRequestReview();
        assertTrue(ShadowLog.getLogsForTag("Rockstar").stream().anyMatch(item -> item.msg.equals("review flow done")));
    }
}
