package xyz.sydavan.swiftplayer.Music.Song

import java.io.Serializable

/**
 * Class for songs
 */

data class Song(
    var id: Long = -1L,
    var path: String = "",
    var title: String = "",
    var album: String = "",
    var albumKey: String = "",
    var artist: String = "",
    var artistKey: String = "",
    var duration: Long = -1L,
    var track: Int = -1,
    var bookmark: Long = -1L,
    var albumArt: String = ""
) : Serializable
