package com.zenvolor.oswrapper.services

import com.zenvolor.oswrapper.GameView

/**
 * Playlist services of a GameView.
 */
class PlaylistServices(val view: GameView) : IPlaylistServices
