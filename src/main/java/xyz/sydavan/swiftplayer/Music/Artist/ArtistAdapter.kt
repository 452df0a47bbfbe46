/*
 * Feeds a grid with the artist list that MediaHelper returns once, when the adapter is built. Each
 * cell shows the artist image, name and album count through a GridViewHolder. When the holder has
 * a play button, tapping it starts MediaPlayerService with the "action_set_tracks" action. The
 * intent carries that artist's songs, which are looked up from MediaHelper at the moment of the
 * tap.
 */
package xyz.sydavan.swiftplayer.Music.Artist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.io.Serializable

import xyz.sydavan.swiftplayer.GridViewHolder
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

class ArtistAdapter(var context: Context) : BaseAdapter() {

    /**
     * Nullable, and getCount and getItem treat null as an empty list with zero rows and no items.
     */
    var dataset: ArrayList<Artist>? = null

    init {
        dataset = MediaHelper(context).getArtists()
    }

    override fun getCount(): Int = if (dataset == null) {
        0
    } else {
        dataset!!.size
    }

    override fun getItem(position: Int): Artist? = if (dataset == null) {
        null
    } else {
        dataset!![position]
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; the fragment's click handler reads
     * the item by position instead.
     */
    override fun getItemId(position: Int): Long = 0

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Recycled views are rebound so they show the artist at this position
        val view: View = convertView ?: inflater.inflate(R.layout.grid_item, null)

        if (dataset != null) {
            // A fresh holder wraps the view on every call, so recycled views are rebound from
            // scratch rather than reusing earlier state.
            val holder = GridViewHolder(view)
            val helper = MediaHelper(context)
            holder.setImage(helper.getArtistImage(dataset!![position].artist))
            holder.setTitle(dataset!![position].artist)

            val num: Int = dataset!![position].numOfAlbums
            // Picks the plural only above one: 1 gives "1 album", 3 gives "3 albums".
            if (num > 1)
                holder.setSubtitle("$num albums")
            else holder.setSubtitle("$num album")

            //Create Play button listener
            if (holder.play != null) {
                val play = holder.play
                // The lambda captures position and reads dataset when tapped, so the song list
                // reflects the library at click time, not at bind time.
                play?.setOnClickListener {
                    val intent = Intent(context.applicationContext, MediaPlayerService::class.java)
                    intent.action = "action_set_tracks"

                    val helper = MediaHelper(context)
                    intent.putExtra("value_song_array", helper.getSongsByArtist(dataset!![position].artist) as Serializable)
                    intent.putExtra("value_song_length", 0)
                    context.startService(intent)
                }
            }
        }
        return view
    }

}
