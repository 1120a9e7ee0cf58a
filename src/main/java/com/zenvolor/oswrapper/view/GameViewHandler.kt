package com.zenvolor.oswrapper.view

import com.zenvolor.oswrapper.GameActivityBase

/**
 * A part of GameView that follows its set-up and its focus.
 */
interface GameViewHandler {
    fun setup(activity: GameActivityBase) {}
    fun onResume() {}
    fun onPause() {}
}
