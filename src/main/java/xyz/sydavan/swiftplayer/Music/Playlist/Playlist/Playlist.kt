/*
 * A playlist record that implements Serializable; it marks an unset id with -1.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.Playlist

import java.io.Serializable

data class Playlist(var id: Long = -1, var name: String = "", var image: String = "", var count: Int = 0) : Serializable
