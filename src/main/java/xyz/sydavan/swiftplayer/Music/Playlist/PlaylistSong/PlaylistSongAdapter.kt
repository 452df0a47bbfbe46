/*
 * Lists the songs of one playlist in a RecyclerView and lets the user play them or remove one. The
 * song list is loaded from MediaHelper when the adapter is built, and reloaded after each removal.
 * Tapping a row sends the whole list and the tapped index to MediaPlayerService. The overflow icon
 * opens a menu whose remove entry asks for confirmation before changing anything.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.PlaylistSong

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.io.Serializable
import java.util.ArrayList

import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

class PlaylistSongAdapter(var context: Context, var playlistId: Long?) : RecyclerView.Adapter<PlaylistSongAdapter.SongViewHolder>() {

    /**
     * Finds the row's views once per inflated row, so each bind only sets text and listeners.
     */
    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val songTitle = itemView.findViewById<TextView>(R.id.song_title)
        val songArtist = itemView.findViewById<TextView>(R.id.song_artist)
        val songAlbum = itemView.findViewById<TextView>(R.id.song_album)
        val item = itemView.findViewById<RelativeLayout>(R.id.song_item)
        val more = itemView.findViewById<ImageView>(R.id.song_more)

        fun setTitle(title: String) {
            songTitle.text = title
        }

        fun setArtist(artist: String) {
            songArtist.text = artist
        }

        fun setAlbum(album: String) {
            songAlbum.text = album
        }
    }

    /**
     * Filled during construction, so playlistId must already be non-null when the adapter is
     * created, or the cast fails.
     */
    var dataset: ArrayList<Song> = MediaHelper(context).getSongsFromPlaylist(playlistId as Long)

    override fun getItemCount() = dataset.size

    /**
     * Listeners are attached on every bind, so a recycled row always acts on the position it
     * currently shows.
     */
    override fun onBindViewHolder(holder: SongViewHolder?, position: Int) {
        holder?.setTitle(dataset[position].title)
        holder?.setArtist(dataset[position].artist)
        holder?.setAlbum(dataset[position].album)
        holder?.item?.setOnClickListener({
            val startIntent = Intent(context.applicationContext, MediaPlayerService::class.java)
            // The service gets the full list plus the tapped index under value_song_length; for
            // example, tapping the third row sends index 2, so playback can continue through the
            // rest of the list.
            startIntent.action = "action_set_tracks"
            startIntent.putExtra("value_song_array", dataset as Serializable)
            startIntent.putExtra("value_song_length", position)
            context.startService(startIntent)
        })
        holder?.more?.setOnClickListener({
            val popupMenu = PopupMenu(context, holder.more)
            popupMenu.inflate(R.menu.playlist_song_menu)
            popupMenu.setOnMenuItemClickListener { item ->
                when(item?.itemId) {
                    R.id.PSNav_remove_song -> {
                        // The song id comes from the position captured when this row was bound.
                        removeSongDialog(dataset[position].id)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.song_item, parent, false)
        return SongViewHolder(view)
    }

    fun removeSongDialog(songId: Long) {
        val alert = AlertDialog.Builder(context)
        alert.setMessage("Remove from Playlist?")
                .setPositiveButton("Remove") {dialog, _ ->
                    MediaHelper(context).removeTrackFromPlaylist(songId, playlistId as Long)
                    // Re-queries the playlist instead of deleting locally, so the list matches
                    // what is stored after the removal.
                    dataset = MediaHelper(context).getSongsFromPlaylist(playlistId as Long)
                    // A full refresh rebinds every row, which also renews the positions captured
                    // by the click listeners.
                    notifyDataSetChanged()
                }
                .setNegativeButton("Cancel") {dialog, _ ->
                    dialog.cancel()
                }
        alert.create().show()
    }
}
