package com.zenvolor.oswrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (see README): Robolectric creates GameApplication from the
 * manifest, then this launches the manifest's launcher activity, gives the window focus, creates
 * the game surface and runs the main looper past the splash. With robolectric.logging=stdout the
 * app's log lines go to standard output. Not a test: it asserts nothing, and runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
        GameView view = activity.findViewById(R.id.viewGame);
        Surfaces.create(view, 1920, 1080);

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(500); // lets the game thread log what it was handed
    }
}
