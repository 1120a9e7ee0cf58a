/*
 * Hosts the game's render surface and passes its lifecycle, accelerometer readings, window focus
 * and input to GameThread and to the input and playlist handlers. It also runs a splash image and
 * a movie overlay with subtitle text. setup(activity) must be called first: it registers the
 * surface callbacks, binds the overlay views and handlers, and starts the sensors. A movie starts
 * in two steps: playMovie stores the file and shows both overlay surfaces, and
 * movieTryStartPlayback starts playback only once both surfaces have reported surfaceChanged. Most
 * view and player work is posted through runOnUiThread, so that state changes on the UI thread.
 */
package com.zenvolor.oswrapper

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.zenvolor.oswrapper.view.GameViewHandler
import com.zenvolor.oswrapper.view.InputHandler
import com.zenvolor.oswrapper.view.PlaylistHandler

/**
 * Callback2 covers the game surface's lifecycle and SensorEventListener covers accelerometer
 * readings; the (Context, AttributeSet) constructor is the one used when the view is inflated from
 * a layout.
 */
class GameView(context: Context, attribs: AttributeSet) : SurfaceView(context, attribs), SurfaceHolder.Callback2, SensorEventListener
{
    companion object
    {
        private const val TAG = "GameView"
    }

    // Assigned only in setup, so any method that touches it before setup throws
    // UninitializedPropertyAccessException.
    private lateinit var activity: GameActivityBase  // owner

    // Holds a Surface.ROTATION_* value, refreshed by updateRotation, which onSensorChanged uses to
    // remap the accelerometer axes.
    private var displayRotation = 0

    var moviePlaying = false
        // Setting this to false also resets moviePausedAt to 0, so the next movie is sought to its
        // start; the private setters mean only this class changes these flags.
        private set(value) { Log.i(TAG, "[!!] moviePlaying = $value"); field = value; if (!value) { moviePausedAt = 0 } }
    // Set by the overlay surface callbacks; playback starts only when this and
    // movieTextSurfaceReady are both true.
    var movieSurfaceReady = false
        private set(value) { Log.i(TAG, "[!!] movieSurfaceReady = $value"); field = value }
    var movieTextSurfaceReady = false
        private set(value) { Log.i(TAG, "[!!] movieTextSurfaceReady = $value"); field = value }
    // Position in milliseconds passed to seekTo once the player is prepared.
    var moviePausedAt = 0
        private set(value) { Log.i(TAG, "[!!] moviePausedAt = $value"); field = value }

    private lateinit var viewSplash: ImageView
    private lateinit var viewMovie: SurfaceView
    private lateinit var viewMovieText: SurfaceView
    private var moviePlayer: MediaPlayer? = null

    // When true, any touch during playback stops the movie.
    private var movieSkippable = true
    private var movieFilename = ""
    // Subtitle text drawn by drawMovieText; it is cleared when the movie surface is destroyed, and
    // an empty value only clears the text surface.
    var movieCurrentText = ""
        private set(value) { Log.i(TAG, "[!!] movieCurrentText = $value"); field = value }
    // Used directly as the TextPaint textSize, which is in pixels.
    var movieCurrentTextScale = 32
        private set(value) { Log.i(TAG, "[!!] movieCurrentTextScale = $value"); field = value }

    var hasFocus = true
        private set(value) { Log.i(TAG, "[!!] hasFocus = $value"); field = value }

    // True for both VISIBLE and INVISIBLE; it becomes false only when hideSplashScreen sets GONE.
    val splashVisible: Boolean get() = viewSplash.visibility != View.GONE

    val inputHandler = InputHandler()
    val playlistHandler = PlaylistHandler()
    // setup, onResume and onPause fan out to the handlers in this order: input first, then
    // playlist.
    private val handlers = listOf<GameViewHandler>(inputHandler, playlistHandler)

    // sensors
    private val sensorManager: SensorManager = context.getSystemService(SensorManager::class.java)
    private val windowManager: WindowManager = context.getSystemService(WindowManager::class.java)
    // Null on devices without an accelerometer; registration is then skipped, but sensorsActive
    // still toggles.
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    var sensorsActive = false
        private set(value) { Log.i(TAG, "[!!] sensorsActive = $value"); field = value }

    fun setup(activity: GameActivityBase)
    {
        Log.i(TAG, "[!!] setup")
        // The game surface is opaque RGB_888, unlike the translucent overlays.
        holder.setFormat(PixelFormat.RGB_888)
        holder.addCallback(this)

        keepScreenOn = true // stop screen going to sleep whilst no input is occurring

        isFocusableInTouchMode = true
        // Focus in touch mode lets key events reach onKeyDown and onKeyUp even after touch input.
        requestFocus()

        this.activity = activity
        handlers.forEach { it.setup(activity) }

        // These IDs are looked up in the activity's layout, so that layout must contain all three
        // views.
        viewSplash = activity.findViewById(R.id.viewSplash)
        viewMovie = activity.findViewById(R.id.viewMovie)
        viewMovieText = activity.findViewById(R.id.viewMovieText)

        viewMovie.holder.setFormat(PixelFormat.TRANSLUCENT)
        // Both overlays sit above the opaque RGB_888 game surface, the movie as a media overlay and
        // the subtitles on top of it. Their translucent format lets cleared areas show the game
        // through.
        viewMovie.setZOrderMediaOverlay(true)
        // Readiness is marked in surfaceChanged rather than surfaceCreated, so the surface has a
        // size before playback tries to start.
        viewMovie.holder.addCallback(object : SurfaceHolder.Callback
        {
            override fun surfaceCreated(holder: SurfaceHolder) { Log.i(TAG, "[!!] [vid] surfaceCreated: $holder") }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) { Log.i(TAG, "[!!] [vid] surfaceChanged: $holder");movieSurfaceReady = true; movieTryStartPlayback() }
            override fun surfaceDestroyed(holder: SurfaceHolder) { Log.i(TAG, "[!!] [vid] surfaceDestroyed: $holder"); movieSurfaceReady = false; movieCurrentText = "" }
        })

        viewMovieText.holder.setFormat(PixelFormat.TRANSLUCENT)
        // Places the subtitle surface above both the game and the movie surfaces.
        viewMovieText.setZOrderOnTop(true)
        viewMovieText.holder.addCallback(object : SurfaceHolder.Callback
        {
            override fun surfaceCreated(holder: SurfaceHolder) { Log.i(TAG, "[!!] [txt] surfaceCreated: $holder") }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int)
            {
                Log.i(TAG, "[!!] [txt] surfaceChanged: $holder")
                // Clears the text surface only on its first change after creation, so a new
                // surface shows nothing over the movie until text is drawn.
                if (!movieTextSurfaceReady)
                {
                    val canvas = holder.lockCanvas()
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    holder.unlockCanvasAndPost(canvas)
                }
                movieTextSurfaceReady = true;
                // Either overlay can become ready last, so both callbacks try to start playback.
                movieTryStartPlayback()
            }
            override fun surfaceDestroyed(holder: SurfaceHolder) { Log.i(TAG, "[!!] [txt] surfaceDestroyed: $holder"); movieTextSurfaceReady = false }
        })

        // enable sensors in case the surface was created before this
        enableSensors()
    }

    private fun enableSensors()
    {
        Log.i(TAG, "[!!] enableSensors: $sensorsActive")
        // This guard lets setup, surfaceCreated and resumeView all call enableSensors without
        // registering the listener twice.
        if (sensorsActive) { return }
        accelerometer?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        sensorsActive = true
        updateRotation()
    }

    private fun updateRotation()
    {
        // Uses Context.getDisplay on API 30 and later, and the WindowManager default display on
        // older releases.
        displayRotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { context.display.rotation } else { windowManager.defaultDisplay.rotation }
    }

    private fun disableSensors()
    {
        Log.i(TAG, "[!!] disableSensors: $sensorsActive")
        // unregisterListener(this) removes every sensor registered to this listener.
        if (sensorsActive) { accelerometer?.let { sensorManager.unregisterListener(this) }; sensorsActive = false }
    }

    override fun surfaceCreated(holder: SurfaceHolder)
    {
        Log.i(TAG, "[!!] surfaceCreated: ${holder.surface}")
        GameThread.onSurfaceCreated()
        enableSensors()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int)
    {
        val surface = holder.surface
        Log.i(TAG, "[!!] surfaceChanged: ${width}x$height: $surface")
        // Gives GameThread the Surface and its new size in pixels.
        GameThread.onSurfaceChanged(surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder)
    {
        Log.i(TAG, "[!!] surfaceDestroyed")
        // Sensors stop before GameThread learns that the surface is gone.
        disableSensors()
        GameThread.onSurfaceDestroyed()
    }

    override fun surfaceRedrawNeeded(holder: SurfaceHolder) {}
    // The system waits for drawingFinished to run, so GameThread must call it once a frame has
    // been drawn.
    override fun surfaceRedrawNeededAsync(holder: SurfaceHolder, drawingFinished: Runnable)
    {
        GameThread.onSurfaceRedrawNeededAsync(drawingFinished)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean)
    {
        super.onWindowFocusChanged(hasWindowFocus)
        Log.i(TAG, "[!!] onWindowFocusChanged: $hasWindowFocus")
        // Window focus, not a surface event, drives pausing and resuming here.
        hasFocus = hasWindowFocus
        if (hasFocus)
        {
            resumeView()
        }
        else
        {
            pauseView()
        }
    }

    // Order on resume: game thread, then sensors, then handlers; a movie stopped by pauseView is
    // not restarted here.
    private fun resumeView()
    {
        Log.i(TAG, "[!!] resumeView")
        GameThread.onGameResume()
        enableSensors()
        handlers.forEach { it.onResume() }
    }

    private fun pauseView()
    {
        Log.i(TAG, "[!!] pauseView")
        disableSensors()
        GameThread.onGamePause()
        // Losing focus stops any playing movie and releases its player.
        if (moviePlaying) { stopMovie() }
        handlers.forEach { it.onPause() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        // A skipping touch is consumed whole, so inputHandler never sees it.
        if (moviePlaying && movieSkippable) { stopMovie(); return true }

        // Falls back to the default View handling only when inputHandler returns false.
        return inputHandler.onTouchEvent(event) || super.onTouchEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    {
        return inputHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean
    {
        return inputHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean
    {
        return inputHandler.onGenericMotionEvent(event) || super.onGenericMotionEvent(event)
    }

    override fun onSensorChanged(event: SensorEvent?)
    {
        // Ignores null events and readings from any other sensor type.
        if (!(event != null && event.sensor != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER)) { return }
        // handle rotation
        val sx : Float; val sy : Float; val sz : Float;
        // ROTATION_0 and ROTATION_180 swap the axes and negate x, so values (1, 4, 9) give sx=4,
        // sy=-1, sz=9; ROTATION_90, ROTATION_270 and any other value pass them unchanged.
        when (displayRotation) {
            Surface.ROTATION_0 -> { sx = event.values[1]; sy = -event.values[0]; sz = event.values[2] }
            Surface.ROTATION_90 -> { sx = event.values[0]; sy = event.values[1];  sz = event.values[2] }
            Surface.ROTATION_180 -> { sx = event.values[1]; sy = -event.values[0]; sz = event.values[2] }
            Surface.ROTATION_270 -> { sx = event.values[0]; sy = event.values[1];  sz = event.values[2] }
            else -> { sx = event.values[0]; sy = event.values[1];  sz = event.values[2] }
        }
        // Flips y whenever x is negative, e.g. (sx=-3, sy=2) passes y=-2, while (sx=3, sy=2) keeps
        // y=2.
        GameThread.onAccelerometerChanged(sx, if (sx < 0f) { -sy } else { sy }, sz)
    }

    // splash

    fun displaySplashScreen(filename: String, delayMs: Long)
    {
        // The hide timer is posted before the image loads, so delayMs counts from this point.
        activity.runOnUiThread {
            Handler(Looper.getMainLooper()).postDelayed({ hideSplashScreen() }, delayMs)
            // use closes the asset stream once the drawable has been decoded.
            activity.assets.open(filename).use { stream ->
                viewSplash.setImageDrawable(Drawable.createFromStream(stream, null))
            }
            viewSplash.visibility = View.VISIBLE
            Log.i(TAG, "[!!] splash shown: $filename")
        }
    }

    private fun hideSplashScreen()
    {
        // GONE rather than INVISIBLE, so splashVisible turns false.
        viewSplash.visibility = View.GONE
        Log.i(TAG, "[!!] splash hidden")
    }

    override fun onConfigurationChanged(newConfig: Configuration?)
    {
        super.onConfigurationChanged(newConfig)
        Log.i(TAG, "[!!] onConfigurationChanged: $newConfig")
        // Keeps the accelerometer axis mapping in line with the new display rotation.
        updateRotation()
    }

    // movies

    fun playMovie(filename: String, skippable: Boolean)
    {
        Log.i(TAG, "[!!] playMovie: $filename")
        // Both blocks run in order on the UI thread, so the old player is released before the new
        // filename is stored.
        stopMovie()
        activity.runOnUiThread {
            movieSkippable = skippable
            movieFilename = filename
            // Making the overlays visible lets their surfaces be created; their surfaceChanged
            // callbacks then start playback.
            viewMovie.visibility = View.VISIBLE
            viewMovieText.visibility = View.VISIBLE
        }
    }

    fun stopMovie()
    {
        Log.i(TAG, "[!!] stopMovie")
        activity.runOnUiThread {
            moviePlaying = false  // includes clearing moviePausedAt
            moviePausedAt = 0
            viewMovie.visibility = View.GONE
            viewMovieText.visibility = View.GONE
            // Releases the player even if it is still preparing.
            moviePlayer?.release()
            moviePlayer = null
        }
    }

    fun setMovieText(text:String)
    {
        Log.i(TAG, "[!!] setMovieText: $text")
        // Stores the text and redraws at once, so the subtitle changes immediately.
        activity.runOnUiThread {
            movieCurrentText = text
            drawMovieText()
        }
    }

    fun setMovieTextScale(scale:Int)
    {
        activity.runOnUiThread {
            movieCurrentTextScale = scale
            drawMovieText()
        }
    }

    private fun drawMovieText()
    {
        activity.runOnUiThread {
            // If the text surface is not ready, nothing is drawn, but the text stays stored in
            // movieCurrentText.
            if (!movieTextSurfaceReady) { return@runOnUiThread }
            val canvas = viewMovieText.holder.lockCanvas()
            // Every draw clears the whole surface first, so earlier subtitles never remain.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            if (movieCurrentText.isNotEmpty())
            {
                val cw = canvas.width; val ch = canvas.height
                val textPaint = TextPaint()
                textPaint.apply { textSize = movieCurrentTextScale.toFloat(); color = Color.WHITE }
                val textPaintShadow = TextPaint().apply { textSize = textPaint.textSize; color = Color.BLACK }

                // Leaves 50 px of margin on each side, for example 1920 - 100 = 1820 px of wrap
                // width.
                val textWidth = cw - 100
                val staticLayout = StaticLayout.Builder
                    .obtain(movieCurrentText, 0, movieCurrentText.length, textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(1f, 1f) // spacing multiplier, spacing addition
                    .setIncludePad(true)
                    .build()

                // The shadow uses the same text and size, so its line breaks match the white
                // layout exactly.
                val shadowStaticLayout = StaticLayout.Builder
                    .obtain(movieCurrentText, 0, movieCurrentText.length, textPaintShadow, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(1f, 1f) // spacing multiplier, spacing addition
                    .setIncludePad(true)
                    .build()

                // x = 52 is the 50 px margin plus a 2 px shadow offset; with ch=1080 and a layout
                // 80 px tall, y = 1080 - 80 - 5 = 995, so the shadow ends 5 px above the bottom.
                canvas.translate(52f, (ch - shadowStaticLayout.height - 5).toFloat())
                shadowStaticLayout.draw(canvas)
                // Moving back by 2 px puts the white text up and to the left of its shadow, at
                // (50, 993) in the example.
                canvas.translate(-2f, -2f)
                staticLayout.draw(canvas)
            }

            viewMovieText.holder.unlockCanvasAndPost(canvas)
        }
    }

    private fun movieTryStartPlayback()
    {
        Log.i(TAG, "[!!] movieTryStartPlayback: vid = $movieSurfaceReady txt = $movieTextSurfaceReady player = $moviePlayer")
        if (movieSurfaceReady && movieTextSurfaceReady)
        {
            activity.runOnUiThread {
                Log.i(TAG, "[!!] movieTryStartPlayback: starting playback: $movieFilename @ $moviePausedAt")
                val file: AssetFileDescriptor
                try {
                    // openFd works only on assets that are stored uncompressed; if it fails, the
                    // movie is stopped and no player is created.
                    file = activity.assets.openFd(movieFilename)
                } catch (ex: Exception) {
                    Log.e(TAG, "Failed to open movie asset: $movieFilename")
                    stopMovie()
                    return@runOnUiThread
                }
                // Any earlier player is released before a new one replaces it.
                moviePlayer?.release()
                moviePlayer = null
                val mp = MediaPlayer()
                moviePlayer = mp
                // Playback is chained: prepared leads to seeking to moviePausedAt, and the seek
                // completing leads to start.
                mp.setOnPreparedListener { Log.i(TAG, "[!!] moviePlayer: onPreparedListener: $moviePausedAt"); it.seekTo(moviePausedAt) }
                mp.setOnSeekCompleteListener { Log.i(TAG, "[!!] moviePlayer: onSeekCompleteListener"); it.start() }
                // Returning false from the error listener makes MediaPlayer also call the
                // completion listener.
                mp.setOnErrorListener { _, what, extra -> Log.e(TAG, "[!!] moviePlayer: onErrorListener: $what / $extra"); stopMovie(); false }
                mp.setOnCompletionListener { Log.i(TAG, "[!!] moviePlayer: onCompletionListener"); stopMovie() }
                mp.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                // The asset descriptor is closed once setDataSource has been given its descriptor,
                // offset and length.
                file.close()
                mp.setDisplay(viewMovie.holder)
                // Set before prepareAsync, so a touch can skip the movie while it is still
                // preparing.
                moviePlaying = true
                mp.prepareAsync()
            }
        }
    }

    // Accuracy changes are ignored; only readings are used.
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
