/*
 * Wraps the MediaStore audio tables so callers can read albums, artists, songs and playlists and
 * edit playlists through the context's content resolver. Each read method queries a projection and
 * builds Album, Artist, Song or Playlist objects by column position, so the projection order and
 * the constructor argument order must stay in step. Several methods build on others: getArtists
 * keeps only artists that getAlbums finds, getPlaylists fills each playlist's image and count from
 * getPlaylistImage and getPlaylistSongCount, and addTrackToPlaylist takes its play order from
 * getPlaylistSongCount. No state is kept beyond the context, so every call runs fresh queries.
 */
package xyz.sydavan.swiftplayer.Services.HelperClasses

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore

import xyz.sydavan.swiftplayer.Music.Album.Album
import xyz.sydavan.swiftplayer.Music.Artist.Artist
import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.Playlist
import xyz.sydavan.swiftplayer.Music.Song.Song

/**
 * The context is used only for its contentResolver, so any Context that can reach the external
 * MediaStore volume works.
 */
class MediaHelper(var context: Context) {

    fun addTrackToPlaylist(trackId: Long, playlistId: Long) {
        val resolver = context.contentResolver
        val uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId)
        val contentValues = ContentValues()
        // The new member goes after the current count: with 3 music members counted, PLAY_ORDER
        // becomes 4. The count only includes rows with IS_MUSIC != 0, so non-music members do not
        // raise it.
        contentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, getPlaylistSongCount(playlistId) + 1)
        contentValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId)
        contentValues.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId)

        resolver.insert(uri, contentValues)
    }

    /**
     * Inserts a playlist row holding just its name; the URI that insert returns is discarded, so
     * callers get no id back.
     */
    fun createPlaylist(name: String) {
        val resolver = context.contentResolver
        val cv = ContentValues(1)
        cv.put(MediaStore.Audio.Playlists.NAME, name)
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv)
    }

    fun getAlbumByName(name: String): Album? {
        var album: Album? = null
        val selection = arrayOf(name)
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ALBUM_KEY,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.LAST_YEAR)
        // The name is bound through "=?" rather than concatenated, so quotes in album names need
        // no escaping.
        val cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Albums.ALBUM + "=?", selection, MediaStore.Audio.Albums.ALBUM + " ASC")

        // Each row overwrites the previous one, so when several albums share the name the last in
        // ascending order is returned, and null when none match.
        while (cursor.moveToNext()) {
            album = Album(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5)
            )
        }
        cursor.close()
        return album
    }

    /**
     * Returns null either when no album has this name or when the matching album has no art.
     */
    fun getAlbumImage(albumName: String): String? {
        val album = getAlbumByName(albumName)
        return album?.albumArt
    }

    fun getAlbums(artist: String?): ArrayList<Album> {
        val albums: ArrayList<Album> = ArrayList()
        val resolver = context.contentResolver
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        // A null artist leaves selection and arguments null, so every album on the volume is
        // returned.
        if (artist != null) {
            selection = MediaStore.Audio.Albums.ARTIST + "=?"
            selectionArgs = arrayOf(artist)
        }
        val proj = arrayOf(MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ALBUM_KEY,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.LAST_YEAR)
        val cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Audio.Albums.ALBUM + " ASC")
        while (cursor.moveToNext()) {
            val album = Album(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5)
            )
            albums.add(album)
        }
        cursor.close()
        return albums
    }

    fun getArtistImage(artist: String): String? {
        val albums = getAlbums(artist)
        // Uses the art of the first album in ascending name order; an artist whose first album
        // lacks art gets null even if a later one has art.
        return if (albums.isNotEmpty()) albums[0].albumArt else null
    }

    fun getArtists(): ArrayList<Artist> {
        val artists = ArrayList<Artist>()
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.ARTIST_KEY,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS)
        val cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Artists.ARTIST + " ASC")
        while (cursor.moveToNext()) {
            val artist = Artist(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getInt(4))
            // Runs one extra album query per artist row and drops artists with no album rows for
            // their name.
            if (getAlbums(artist.artist).isNotEmpty()) {
                artists.add(artist)
            }
        }

        cursor.close()
        return artists
    }

    /**
     * Returns the art of the album of the first music member the cursor yields, or an empty string
     * when the playlist has no such member or that album has no art.
     */
    fun getPlaylistImage(playlistId: Long): String {
        var path = ""
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Media.ALBUM)
        val uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId)
        val select = MediaStore.Audio.Media.IS_MUSIC + "!= 0"
        val cursor = resolver.query(uri, proj, select, null, null)
        cursor.moveToFirst()
        // The count check comes first because reading column 0 after moveToFirst fails on an empty
        // cursor.
        if (cursor.count > 0 && cursor.getString(0) != null) {
            val album = cursor.getString(0)
            path = getAlbumImage(album) ?: ""
        }

        cursor.close()
        return path
    }

    fun getPlaylistSongCount(playlistId: Long): Int {
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Media._ID)
        val uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId)
        val select = MediaStore.Audio.Media.IS_MUSIC + "!= 0"
        // Counts by stepping through the rows, so only members with IS_MUSIC != 0 are included.
        val cursor = resolver.query(uri, proj, select, null, null)
        var count = 0
        while (cursor.moveToNext()) {
            count++
        }
        cursor.close()
        return count
    }

    fun getPlaylists(): ArrayList<Playlist> {
        val playlists = ArrayList<Playlist>()
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME)
        // Sorted newest first by DATE_ADDED.
        val cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, null, null, "${MediaStore.Audio.Playlists.DATE_ADDED} DESC")
        while (cursor.moveToNext()) {
            val playlist = Playlist(
                    cursor.getLong(0),
                    cursor.getString(1))
            // Each playlist triggers two more member queries plus an album query, so the cost
            // grows with the number of playlists.
            playlist.image = getPlaylistImage(playlist.id)
            playlist.count = getPlaylistSongCount(playlist.id)
            playlists.add(playlist)
        }

        cursor.close()
        return playlists
    }

    fun getSongs(album: String?): ArrayList<Song> {
        val songs = ArrayList<Song>()
        val resolver = context.contentResolver
        val proj = arrayOf(MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_KEY,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_KEY,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.BOOKMARK)
        // IS_MUSIC != 0 is always applied; an album filter is ANDed onto it below.
        var selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0"
        var selectionArgs: Array<String>? = null
        if (album != null) {
            selection +=  " AND " + MediaStore.Audio.Media.ALBUM + "=?"
            selectionArgs = arrayOf(album)
        }
        // Results are ordered by album name descending, with no secondary order inside an album.
        val cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, "${MediaStore.Audio.Media.ALBUM} DESC")
        while (cursor.moveToNext()) {
            val song = Song(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getLong(7),
                    cursor.getInt(8),
                    cursor.getLong(9)
            )
            songs.add(song)
        }
        cursor.close()
        return songs
    }

    /**
     * Issues one getSongs query per album that getAlbums finds for this artist.
     */
    fun getSongsByArtist(artist: String): ArrayList<Song> {
        val albums = getAlbums(artist)
        val songs = ArrayList<Song>()
        for (album in albums) {
            // Songs are appended album by album in ascending album-name order. Another artist's
            // album may have the same name, so only this artist's songs are kept.
            songs.addAll(getSongs(album.name).filter { it.artist == artist })
        }
        return songs
    }

    fun getSongsFromPlaylist(id: Long): ArrayList<Song> {
        val songs = ArrayList<Song>()
        val resolver = context.contentResolver
        // Column 0 is the playlist member row _ID rather than the audio file id, so Song ids from
        // here identify the membership, which is what removeTrackFromPlaylist deletes by.
        val proj = arrayOf(MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_KEY,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_KEY,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.BOOKMARK)
        val uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id)
        val select = MediaStore.Audio.Media.IS_MUSIC + "!= 0"
        val cursor = resolver.query(uri, proj, select, null, null)
        while (cursor.moveToNext()) {
            val song = Song(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getLong(7),
                    cursor.getInt(8),
                    cursor.getLong(9)
            )
            songs.add(song)
        }
        cursor.close()
        return songs
    }

    /**
     * Deletes by _ID with the id passed as a bound string argument.
     */
    fun removePlaylist(id: Long) {
        val resolver = context.contentResolver
        val uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        resolver.delete(uri, MediaStore.Audio.Playlists._ID + "=?", arrayOf(id.toString()))
    }

    fun removeTrackFromPlaylist(trackId: Long, playlistId: Long) {
        val resolver = context.contentResolver
        val uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId)
        // trackId is matched against the member row _ID, so it must be the id given by
        // getSongsFromPlaylist, not an audio id from getSongs.
        resolver.delete(uri, MediaStore.Audio.Playlists.Members._ID + "=?", arrayOf(trackId.toString()))
    }

    fun updatePlaylistName(name: String, playlistId: Long) {
        val resolver = context.contentResolver
        val cv = ContentValues(1)
        cv.put(MediaStore.Audio.Playlists.NAME, name)
        // The id is a Long concatenated into the selection, so no arguments are needed; zero rows
        // are updated if the id does not exist.
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Playlists._ID + "=" + playlistId, null)
    }
}
