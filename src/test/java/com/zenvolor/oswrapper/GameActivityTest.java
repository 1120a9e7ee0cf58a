package com.zenvolor.oswrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.zenvolor.gtactw.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    static GameActivity launch() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Waits for the game thread to have handled what it was handed. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 20f, 0);
    }

    @Test
    public void splashShowsTheDeviceLanguageForFiveSeconds() {
        String[][] cases = {{"fr", "ff1e823c"}, {"pt", "ff2850a0"}}; // LegalScreens_FRE, LegalScreens_ENG
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            GameActivity activity = launch();
            ShadowLooper.idleMainLooper();
            ImageView splash = activity.findViewById(R.id.viewSplash);
            assertTrue(activity.services.isSplashVisible());
            assertEquals(c[0], c[1], Integer.toHexString(((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(0, 0)));

            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertFalse(activity.services.isSplashVisible());
        }
    }

    @Test
    public void deviceLocaleIds() {
        String[][] cases = {{"nb", "8"}, {"nn", "8"}, {"no", "8"}, {"pt", "0"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), launch().services.getDeviceLocale());
        }
    }

    @Test
    public void surfaceFocusSensorAndTouchReachTheGameInOrder() throws Exception {
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        ShadowLog.clear();
        GameActivity activity = launch();
        GameView view = activity.view;

        Surfaces.create(view, 1920, 1080);
        view.onWindowFocusChanged(false);
        view.onWindowFocusChanged(true);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9.8f}).build());
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));

        List<String> expected = List.of("[!!] surfaceCreated", "[!!] surfaceChanged: 1920x1080", "[!!] pause",
                "[!!] resume", "[!!] accelerometer: 2.0, -1.0, 9.8", "[!!] touch 0 0 10.0 20.0");
        List<String> calls = new ArrayList<>();
        await(() -> {
            calls.clear();
            ShadowLog.getLogsForTag("NativeGame").forEach(item -> calls.add(item.msg));
            return calls.containsAll(expected);
        });
        int last = -1;
        for (String call : expected) {
            assertTrue(call, calls.indexOf(call) > last);
            last = calls.indexOf(call);
        }
    }

    @Test
    public void redrawRunsDrawingFinishedOnceTheGameHasDrawn() throws Exception {
        GameView view = launch().view;
        CountDownLatch drawn = new CountDownLatch(1);
        view.surfaceRedrawNeededAsync(view.getHolder(), drawn::countDown);
        assertTrue(drawn.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void controllerInputIsTakenAndTheRestLeftToTheSystem() throws Exception {
        GameView view = launch().view;
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        await(() -> NativeGame.INSTANCE.getLastInput().equals("key " + KeyEvent.KEYCODE_BUTTON_A + " true"));

        MotionEvent motion = touch(MotionEvent.ACTION_MOVE);
        motion.setSource(InputDevice.SOURCE_MOUSE);
        assertFalse(view.dispatchGenericMotionEvent(motion));
        motion.setSource(InputDevice.SOURCE_JOYSTICK);
        assertTrue(view.dispatchGenericMotionEvent(motion));
        await(() -> NativeGame.INSTANCE.getLastInput().startsWith("joystick"));
    }

    @Test
    public void movieStartsOnceBothOverlaysChangedAndStops() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameActivity activity = launch();
        SurfaceView movie = activity.findViewById(R.id.viewMovie);
        SurfaceView text = activity.findViewById(R.id.viewMovieText);

        activity.services.playMovie("INTRO.mp4", true);
        assertEquals(View.VISIBLE, movie.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        Surfaces.create(movie, 1920, 1080);
        assertTrue(players.isEmpty());
        Surfaces.create(text, 1920, 1080);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(activity.services.isMoviePlaying());
        // the subtitles stay above the movie's frames
        assertTrue(text.isZOrderedOnTop());
        assertFalse(movie.isZOrderedOnTop());

        // a touch skips it and doesn't reach the game
        String input = NativeGame.INSTANCE.getLastInput();
        assertTrue(activity.view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));
        assertFalse(activity.services.isMoviePlaying());
        assertEquals(View.GONE, movie.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        Thread.sleep(100);
        assertEquals(input, NativeGame.INSTANCE.getLastInput());

        // losing focus stops a movie
        activity.services.playMovie("intro.mp4", false);
        Surfaces.create(movie, 1920, 1080);
        Surfaces.create(text, 1920, 1080);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.services.isMoviePlaying());
        activity.view.onWindowFocusChanged(false);
        assertFalse(activity.services.isMoviePlaying());

        // a missing asset stops the movie
        activity.services.playMovie("missing.mp4", true);
        Surfaces.create(movie, 1920, 1080);
        Surfaces.create(text, 1920, 1080);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.services.isMoviePlaying());
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void subtitleIsDrawnOnTheTextOverlay() {
        GameActivity activity = launch();
        Surfaces.Holder holder = Surfaces.create(activity.findViewById(R.id.viewMovieText), 1920, 1080);
        activity.services.setMovieTextScale(40);
        activity.services.setMovieText("Hello there");
        assertEquals("Hello there", shadowOf(holder.canvas).getDrawnTextEvent(1).text);
        activity.services.setMovieText("");
        assertEquals(0, shadowOf(holder.canvas).getTextHistoryCount());
    }
}
