/*
 * Serializable album record whose default values mark fields that were never set; it is passed
 * between screens through intent extras and bundles.
 */
package xyz.sydavan.swiftplayer.Music.Album

import java.io.Serializable

data class Album(
        var id: Long = -1,
        var name: String = "",
        var albumArt: String? = "",
        var albumKey: String = "",
        var artist: String = "",
        var year: Int = -1
) : Serializable
