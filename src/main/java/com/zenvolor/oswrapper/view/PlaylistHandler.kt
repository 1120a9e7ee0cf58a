package com.zenvolor.oswrapper.view

/**
 * Playlist part of GameView; nothing calls a playlist member yet.
 */
class PlaylistHandler : GameViewHandler
