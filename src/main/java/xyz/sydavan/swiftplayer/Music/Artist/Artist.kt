/*
 * Serializable artist record, so whole instances can travel as Intent extras; counts default to
 * -1.
 */
package xyz.sydavan.swiftplayer.Music.Artist

import java.io.Serializable

data class Artist(var id: Long = -1, var artist: String = "", var artistKey: String = "", var numOfAlbums: Int = -1, var numOfTracks: Int = -1) : Serializable
