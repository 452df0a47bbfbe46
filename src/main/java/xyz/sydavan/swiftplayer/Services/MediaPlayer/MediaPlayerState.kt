/*
 * Mutable snapshot of the player's flags and current song, defaulting to off and null, and marked
 * Serializable.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer

import java.io.Serializable

import xyz.sydavan.swiftplayer.Music.Song.Song

data class MediaPlayerState(
        var playing : Boolean = false,
        var shuffle : Boolean = false,
        var loop : Boolean = false,
        var currentSong: Song? = null
) : Serializable
