package com.zenvolor.oswrapper.services

/**
 * Playlist services that GamePlatformServices exposes to the game; nothing calls one yet.
 */
interface IPlaylistServices
