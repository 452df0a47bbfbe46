/*
 * Grid adapter that loads an artist's albums once, when it is built, through MediaHelper. It binds
 * each album to a GridViewHolder showing art, name and artist. Each cell's play button sends
 * MediaPlayerService an "action_set_tracks" intent carrying that album's songs, so the service
 * gets the tracks without the album being opened.
 */
package xyz.sydavan.swiftplayer.Music.Album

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

class AlbumAdapter(
        var context: Context,
        artist:String?
):BaseAdapter() {
    /**
     * getCount treats a null dataset as an empty grid, and getView then binds nothing.
     */
    var dataset:ArrayList<Album>? = MediaHelper(context).getAlbums(artist)

    override fun getCount(): Int {
        return if (dataset != null) dataset!!.size else 0
    }

    override fun getItem(position: Int): Any? {
        return dataset?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val inflater:LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Recycled views are reused, so each bind sets every field and the listener again.
        val rowView: View? = convertView ?: inflater.inflate(R.layout.grid_item, null)


        dataset?.let { dataset ->
            val gridViewHolder = GridViewHolder(rowView!!)
            gridViewHolder.setImage(dataset[position].albumArt)
            gridViewHolder.setTitle(dataset[position].name)
            gridViewHolder.setSubtitle(dataset[position].artist)

            gridViewHolder.play?.setOnClickListener {
                val intent = Intent(context.applicationContext, MediaPlayerService::class.java)
                intent.action = "action_set_tracks"

                // Songs are looked up by album name when the button is clicked, not by album id.
                // The list is cast to Serializable to fit the extra.
                intent.putExtra("value_song_array", MediaHelper(context).getSongs(this.dataset!![position].name) as Serializable)
                intent.putExtra("value_song_length", 0)

                context.startService(intent)
            }
        }

        return rowView
    }
}
