package com.zenvolor.oswrapper

import android.app.Activity
import android.os.Bundle
import android.util.Log
import allaza.Rockstar

/**
 * Lays out the GameView, sets up the allaza library and starts GameThread, then hands over to
 * the game's activity through onActivityReady.
 */
abstract class GameActivityBase : Activity() {

    companion object {
        private const val TAG = "GameActivityBase"
    }

    lateinit var view: GameView
    lateinit var services: GamePlatformServices

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "[!!] onCreate: $savedInstanceState")
        setContentView(R.layout.activity_game)
        view = findViewById(R.id.viewGame)
        services = GamePlatformServices(this, view)
        view.setup(this)
        Rockstar.setup(this)
        GameThread.start(services)
        onActivityReady(savedInstanceState == null)
    }

    /**
     * called once the view, the services and the game thread are ready
     *
     * @param firstInit true when the activity is created without saved state
     */
    abstract fun onActivityReady(firstInit: Boolean)
}
