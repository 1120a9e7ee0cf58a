package com.zenvolor.oswrapper

import android.util.Log
import android.view.Surface
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the game's native library, which can't be had here. GameThread calls it where the
 * real build calls the library. It keeps and logs what it is told; it has no game logic and draws
 * nothing.
 */
object NativeGame {

    private const val TAG = "NativeGame"

    // written on the game thread, read from others
    @Volatile var services: GamePlatformServices? = null
    @Volatile var surface: Surface? = null
    @Volatile var width = 0
    @Volatile var height = 0
    @Volatile var running = false
    val accelerometer = FloatArray(3)
    @Volatile var lastInput = ""
    val pendingFlows: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val flowResults = ConcurrentHashMap<String, Boolean>()
    @Volatile var userId = ""

    private fun log(message: String) = Log.i(TAG, "[!!] $message")

    fun init(services: GamePlatformServices) { log("init"); this.services = services }
    fun surfaceCreated() { log("surfaceCreated") }
    fun surfaceChanged(surface: Surface, width: Int, height: Int) { log("surfaceChanged: ${width}x$height"); this.surface = surface; this.width = width; this.height = height }
    fun surfaceDestroyed() { log("surfaceDestroyed"); surface = null }
    fun draw() { log("draw") }
    fun resume() { log("resume"); running = true }
    fun pause() { log("pause"); running = false }
    fun accelerometer(x: Float, y: Float, z: Float) { log("accelerometer: $x, $y, $z"); accelerometer[0] = x; accelerometer[1] = y; accelerometer[2] = z }
    fun touch(action: Int, pointerId: Int, x: Float, y: Float) { lastInput = "touch $action $pointerId $x $y"; log(lastInput) }
    fun key(keyCode: Int, down: Boolean) { lastInput = "key $keyCode $down"; log(lastInput) }
    fun joystick(axes: FloatArray) { lastInput = "joystick ${axes.joinToString()}"; log(lastInput) }
    fun pending(flow: String) { log("pending: $flow"); pendingFlows.add(flow) }
    fun complete(flow: String, result: Boolean) { log("complete: $flow $result"); pendingFlows.remove(flow); flowResults[flow] = result }
    fun idChanged(id: String) { log("idChanged: $id"); userId = id }
}
