package xyz.sydavan.swiftplayer.Music.Song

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

import xyz.sydavan.swiftplayer.Music.Playlist.AddToPlaylist.AddToPlaylistActivity
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

/**
 * Adapter for songs
 */

class SongAdapter(var context: Context, album: String?): RecyclerView.Adapter<SongAdapter.SongViewHolder>()
{
    //Creates an instance of the media helper class
    var dataset = MediaHelper(context).getSongs(album)
    //Creates an instance of the original dataset
    var originalDataset = dataset

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        //Assign variables to resource ids in the layout
        val songTitle: TextView = itemView.findViewById(R.id.song_title)
        /**
         * The views are looked up once when the holder is created, so binding a row does not
         * repeat findViewById.
         */
        val songArtist: TextView = itemView.findViewById(R.id.song_artist)
        val songAlbum: TextView = itemView.findViewById(R.id.song_album)
        val item: RelativeLayout = itemView.findViewById(R.id.song_item)
        val more: ImageView = itemView.findViewById(R.id.song_more)

        //Sets the text variable in the layout
        fun setTitle(title: String)
        {
            this.songTitle.text = title
        }
        fun setArtist(artist: String)
        {
            this.songArtist.text = artist
        }
        fun setAlbum(album: String)
        {
            this.songAlbum.text = album
        }
    }

    /**
     * The Song goes into the intent under "song". This works because Song is Serializable.
     */
    fun addToPlaylist(song: Song)
    {
        val intent = Intent(context, AddToPlaylistActivity::class.java)
        intent.putExtra("song", song)
        //runs the AddToPlaylistActivity
        context.startActivity(intent)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // The count always follows dataset, so assigning a new list changes what the layout
        // manager sees.
        return dataset.size
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: SongViewHolder?, position: Int)
    {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        holder?.setTitle(dataset[position].title)
        holder?.setArtist(dataset[position].artist)
        holder?.setAlbum(dataset[position].album)

        //when the user clicks the song, the MediaplayerService starts with that song
        holder?.item?.setOnClickListener {
            //put the dataset and the position of the song to the mediaplayer service intent
            Intent(context.applicationContext, MediaPlayerService::class.java).also {
                // The action string and both extra keys must match what MediaPlayerService reads.
                // The service gets the whole list plus the index of the tapped row.
                it.action = "action_set_tracks"
                // The list travels as an intent extra, so its elements must stay Serializable, as
                // Song is.
                it.putExtra("value_song_array", dataset)
                // Despite the key name, this is the tapped row's 0-based index into dataset, not a
                // length.
                it.putExtra("value_song_length",position)
                context.startService(it)
            }
        }

        // The popup is anchored to the row's "more" icon, so it opens beside the row that was
        // tapped.
        holder?.more?.setOnClickListener {
            //Creates a new popup menu
            val popupMenu = PopupMenu(context, holder.more)
            //Inflates the popup menu resource
            popupMenu.inflate(R.menu.song_menu)

            //When the menu item is clicked for the particular song, the respective action is run
            popupMenu.setOnMenuItemClickListener {
                //when the add to playlist option is clicked
                if(it?.itemId == R.id.sNav_addToPlaylist)
                {
                    //Adds the song to a playlist
                    addToPlaylist(dataset[position])
                    // Returning true marks the click as consumed. Any other menu item returns
                    // false and is left to default handling.
                    return@setOnMenuItemClickListener true
                }
                return@setOnMenuItemClickListener false
            }
            //Shows the popup menu
            popupMenu.show()
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SongViewHolder
    {
        // create a new view
        val songLayout = LayoutInflater.from(parent?.context)
            .inflate(R.layout.song_item, parent, false)
        // creates a new view holder with all layout variables
        return SongViewHolder(songLayout)
    }
}
