package com.zenvolor.oswrapper

import android.util.Log
import com.zenvolor.oswrapper.services.IPlaylistServices
import com.zenvolor.oswrapper.services.PlaylistServices
import java.util.Locale
import allaza.Rockstar

/**
 * exposes various support services to the game
 * 
 */
class GamePlatformServices(@JvmField val activity: GameActivityBase, @JvmField val view: GameView) : IPlaylistServices by PlaylistServices(view) {

    companion object {
        const val TAG = "GamePlatformServices"
    }

    /**
     * begins playing a movie
     * 
     * @param filename file name of the movie, lowercased before playing
     * @param skippable True if the user can skip it
     */
    fun playMovie(filename: String, skippable: Boolean) {
        val name = filename.lowercase()
        Log.i(TAG, "[!!] playMovie: $name ($skippable)")
        view.playMovie(name, skippable)
    }

    /**
     * stops movie playback
     */
    fun stopMovie() {
        Log.i(TAG, "[!!] stopMovie")
        view.stopMovie()
    }

    /**
     * sets movie text
     * 
     * @param text the text to display
     */
    fun setMovieText(text: String) {
        Log.i(TAG, "[!!] setMovieText: $text")
        view.setMovieText(text)
    }

    /**
     * checks if a movie is playing
     *
     * @return true if a movie is playing
     */
    fun isMoviePlaying(): Boolean {
        return view.moviePlaying
    }

    /**
     * sets movie text scale
     * 
     * @param scale the text scale to display
     */
    fun setMovieTextScale(scale: Int) {
        Log.i(TAG, "[!!] setMovieTextScale: $scale")
        view.setMovieTextScale(scale)
    }

    /**
     *checks if the splash screen is visible
     */
    fun isSplashVisible(): Boolean {
        return view.splashVisible
    }

    /**
     * language localisation
     *
     * @return an integer representing the locale language code
     */
    fun getDeviceLocale(): Int {
        val locale: Locale? = activity.resources?.configuration?.locales?.get(0)
        val localeId = when(locale?.language) {
            "en" -> 0
            "fr" -> 1
            "de" -> 2
            "it" -> 3
            "es" -> 4
            "ja" -> 5
            "ko" -> 6
            "sv" -> 7
            "nb", "nn", "no" -> 8
            "ru" -> 9
            else -> 0
        }
        Log.i(TAG, "[!!] [i18n] getDeviceLocale: ${locale?.language} | ${locale?.country}: $localeId")
        return localeId
    }

    /**
     * launches sign-in dialog
     */
    fun rockstarSignIn() {
        Log.i(TAG, "[!!] rockstarSignIn")
        activity.runOnUiThread {
            GameThread.notifyPendingSignIn()
            Log.i(TAG, "[!!] rockstarSignIn: login")
            Rockstar.login("{rockstar:socialclub.signin}") {
                rockstarFetchId()
                GameThread.onRockstarSignInComplete()
            }
        }
    }

    /**
     * signs-out of Rockstar account
     */
    fun rockstarSignOut() {
        Log.i(TAG, "[!!] rockstarSignOut")
        activity.runOnUiThread{
            Log.i(TAG, "[!!] rockstarSignOut: logout")
            Rockstar.logout()
            rockstarFetchId()
            GameThread.onRockstarSignOutComplete()
        }
    }

    /**
     * sets the Rockstar locale priority
     */
    fun rockstarSetLocalePriority(localeTag: String?) {
        Log.i(TAG, "[!!] rockstarSetLocalePriority: $localeTag")
        activity.runOnUiThread{
            Log.i(TAG, "[!!] rockstarSetLocalePriority: setLocalePriority: $localeTag")
            Rockstar.setLocalePriority(activity, arrayOf(localeTag))
        }
    }

    /**
     * fetch rockstar ID
     */
    private fun rockstarFetchId() {
        Log.i(TAG, "[!!] rockstarFetchId")
        activity.runOnUiThread{
            val id = Rockstar.rockstarUserID()
            GameThread.onRockstarIdChanged(id!!)
        }
    }

    /**
     * gets whether the game is in trial version
     */
    fun rockstarInTrial(): Boolean {
        return Rockstar.inTrial()
    }

    /**
     * launches opt-in dialog
     */
    fun rockstarShowGate() {
        Log.i(TAG, "[!!] rockstarShowGate")
        activity.runOnUiThread{
            GameThread.notifyPendingGate()
            Log.i(TAG, "[!!] rockstarShowGate: showGate")
            Rockstar.showGate("{rockstar:gate.play}") { optedIn ->
                GameThread.onRockstarGateComplete(optedIn)
            }
        }
    }

    /**
     * launches the initial login on game load
     */
    fun rockstarShowInitial() {
        Log.i(TAG, "[!!] rockstarShowInitial")
        activity.runOnUiThread{
            GameThread.notifyPendingInitial()
            Log.i(TAG, "[!!] rockstarShowInitial: login")
            Rockstar.login("{rockstar:socialclub.gameload}") {
                rockstarFetchId()
                GameThread.onRockstarInitialComplete()
            }
        }
    }

    /**
     * launches cloud disabled dialog
     */
    fun rockstarShowCloudDisabled() {
        Log.i(TAG, "[!!] rockstarShowCloudDisabled")
        activity.runOnUiThread{
            GameThread.notifyPendingCloudDisabled()
            Log.i(TAG, "[!!] rockstarShowCloudDisabled: showDialog")
            Rockstar.showDialog("cloudsavesdisabledfortrial", HashMap()) {
                GameThread.onRockstarCloudDisabledComplete()
            }
        }
    }

    /**
     * potentially requests a review through Rockstar Services
     */
    fun rockstarRequestReview() {
        Log.i(TAG, "[!!] rockstarRequestReview")
        activity.runOnUiThread{
            Log.i(TAG, "[!!] rockstarRequestReview: requestReviewPotentially")
            Rockstar.requestReviewPotentially()
        }
    }
}
