/*
 * Lists the playlists as rows and adds the held song to whichever row is tapped. The row list is
 * loaded from MediaHelper once, when the adapter is built. Each bind fills a PlaylistViewHolder
 * with the playlist's name, count and image. It also sets a tap handler that writes the song id
 * and playlist id through MediaHelper and then notifies the single optional listener.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.AddToPlaylist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.Playlist
import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class AddToPlaylistAdapter(context: Context, song: Song) : RecyclerView.Adapter<AddToPlaylistAdapter.PlaylistViewHolder>() {

    /**
     * Holds one listener. addOnClickListener replaces any earlier one rather than adding to it.
     */
    var listener: OnClickListener? = null
    var context: Context = context
    var song: Song = song
    /**
     * This is a snapshot taken at construction. Playlists created or changed later are not shown
     * unless this list is replaced.
     */
    var dataset: ArrayList<Playlist> = MediaHelper(this.context).getPlaylists()

    // Add custom click listener for playlist item
    fun addOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onClick(): Boolean
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder?, position: Int) {
        holder?.setName(dataset[position].name)
        holder?.setSongCount(dataset[position].count)
        holder?.setAlbum(dataset[position].image)
        // The overflow button is hidden because this screen only picks a target playlist.
        holder?.more?.visibility = View.GONE

        // Add the song to the tapped playlist
        holder?.item?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the position captured at bind time. For example, a row bound at position 2
                // adds the song to dataset[2].id.
                MediaHelper(context).addTrackToPlaylist(song.id, dataset[position].id)
                // When no listener has been set, nothing happens after the track is added.
                listener?.onClick()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PlaylistViewHolder {
        val adapterLayout = LayoutInflater.from(parent?.context)
                .inflate(R.layout.playlist_item, parent, false)
        return PlaylistViewHolder(adapterLayout)
    }

    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // TODO: Set artist as well?
        val name = itemView.findViewById<TextView>(R.id.playlist_name)
        val songCount = itemView.findViewById<TextView>(R.id.playlist_song_count)
        val image = itemView.findViewById<ImageView>(R.id.playlist_image)
        val item = itemView.findViewById<RelativeLayout>(R.id.playlist_item)
        val more = itemView.findViewById<ImageView>(R.id.playlist_more)

        /**
         * Shows the album_temp drawable in the image view until Glide loads the playlist's image
         * path.
         */
        fun setAlbum(path: String) {
            Glide.with(itemView.context)
                    .load(path)
                    .apply(RequestOptions().placeholder(R.drawable.album_temp))
                    .into(image)
        }

        fun setName(title: String) {
            name.text = title
        }

        fun setSongCount(count: Int) {
            // For example, a count of 3 shows "3 songs".
            songCount.text = "$count songs"
        }
    }
}
