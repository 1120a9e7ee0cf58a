/*
 * Logs application-level events and, by registering itself as the activity lifecycle listener in
 * onCreate, also logs each lifecycle transition of every activity in the process, all under one
 * log tag.
 */
package com.zenvolor.oswrapper

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log

/**
 * Logs Application and Activity lifecycle events
 * 
 */
class GameApplication : Application(), ActivityLifecycleCallbacks {

    companion object {
        /**
         * Shared by every log call here, so filtering logcat on this tag shows application and
         * activity events interleaved in order.
         */
        private const val TAG = "GameApplication"
    }

    override
    fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i(TAG, "[!!] onConfigurationChanged: $newConfig")
    }

    override
    fun onCreate() {
        Log.i(TAG, "[!!] onCreate")
        super.onCreate()
        // Without this registration none of the onActivity overrides below would ever be called.
        registerActivityLifecycleCallbacks(this)
    }

    override
    fun onTerminate() {
        Log.i(TAG, "[!!] onTerminate")
        // Android does not call onTerminate on production devices, so this line may never appear.
        super.onTerminate()
    }

    override
    /**
     * savedInstanceState is ignored here; only the activity is logged.
     */
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.i(TAG, "[!!] onActivityCreated: $activity")
    }

    override
    fun onActivityStarted(activity: Activity) {
        Log.i(TAG, "[!!] onActivityStarted: $activity")
    }

    override
    fun onActivityResumed(activity: Activity) {
        Log.i(TAG, "[!!] onActivityResumed: $activity")
    }

    override
    fun onActivityPaused(activity: Activity) {
        Log.i(TAG, "[!!] onActivityPaused: $activity")
    }

    override
    fun onActivityStopped(activity: Activity) {
        Log.i(TAG, "[!!] onActivityStopped: $activity")
    }

    override
    /**
     * outState is left untouched, so nothing is added to the saved state.
     */
    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.i(TAG, "[!!] onActivitySaveInstanceState: $activity")
    }

    override
    fun onActivityDestroyed(activity: Activity) {
        Log.i(TAG, "[!!] onActivityDestroyed: $activity")
    }
}
