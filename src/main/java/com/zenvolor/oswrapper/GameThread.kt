package com.zenvolor.oswrapper

import android.util.Log
import android.view.Surface
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The game's own thread. Every call reaches the game (NativeGame) on this thread, in the order
 * it was made.
 */
object GameThread {

    private const val TAG = "GameThread"

    private var thread: ExecutorService? = null

    /**
     * starts the thread on the first call; the game calls back the latest services
     */
    @Synchronized
    fun start(services: GamePlatformServices) {
        if (thread == null) {
            Log.i(TAG, "[!!] start")
            thread = Executors.newSingleThreadExecutor { Thread(it, TAG) }
        }
        post { NativeGame.init(services) }
    }

    @Synchronized
    private fun post(call: () -> Unit) {
        thread?.execute(call) ?: Log.e(TAG, "[!!] not started")
    }

    // surface

    fun onSurfaceCreated() = post { NativeGame.surfaceCreated() }
    fun onSurfaceChanged(surface: Surface, width: Int, height: Int) = post { NativeGame.surfaceChanged(surface, width, height) }
    fun onSurfaceDestroyed() = post { NativeGame.surfaceDestroyed() }
    fun onSurfaceRedrawNeededAsync(drawingFinished: Runnable) = post { NativeGame.draw(); drawingFinished.run() }
    fun onGameResume() = post { NativeGame.resume() }
    fun onGamePause() = post { NativeGame.pause() }

    // input

    fun onAccelerometerChanged(x: Float, y: Float, z: Float) = post { NativeGame.accelerometer(x, y, z) }
    fun onTouch(action: Int, pointerId: Int, x: Float, y: Float) = post { NativeGame.touch(action, pointerId, x, y) }
    fun onKey(keyCode: Int, down: Boolean) = post { NativeGame.key(keyCode, down) }
    fun onJoystick(axes: FloatArray) = post { NativeGame.joystick(axes) }

    // library flows

    fun notifyPendingSignIn() = post { NativeGame.pending("signIn") }
    fun notifyPendingGate() = post { NativeGame.pending("gate") }
    fun notifyPendingInitial() = post { NativeGame.pending("initial") }
    fun notifyPendingCloudDisabled() = post { NativeGame.pending("cloudDisabled") }
    fun onRockstarSignInComplete() = post { NativeGame.complete("signIn", true) }
    fun onRockstarSignOutComplete() = post { NativeGame.complete("signOut", true) }
    fun onRockstarGateComplete(optedIn: Boolean) = post { NativeGame.complete("gate", optedIn) }
    fun onRockstarInitialComplete() = post { NativeGame.complete("initial", true) }
    fun onRockstarCloudDisabledComplete() = post { NativeGame.complete("cloudDisabled", true) }
    fun onRockstarIdChanged(id: String) = post { NativeGame.idChanged(id) }
}
