/*
 * Binds a list of Song episodes to rows that show the title and the date, which is held in the
 * album field. Each row's play icon sends MediaPlayerService an intent carrying a list with only
 * that song.
 */
package xyz.sydavan.swiftplayer.Podcasts.Detail

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

/**
 * The list is kept by reference and never changed here; the activity supplies a new adapter for
 * each load.
 */
class PodcastDetailAdapter(val context: Context, val dataset: ArrayList<Song>) : RecyclerView.Adapter<PodcastDetailAdapter.PodcastViewHolder>() {

    override fun getItemCount(): Int = dataset.size

    override fun onBindViewHolder(holder: PodcastViewHolder?, position: Int) {
        holder?.setTitle(dataset[position].title)
        holder?.setDate(dataset[position].album)

        // The listener is set again on every bind, so a recycled row plays the song at the
        // position it was last bound to.
        holder?.play?.setOnClickListener({
            val play = Intent(context, MediaPlayerService::class.java)
            // The song is wrapped in a one-item list, and seek position 0 starts it from the
            // beginning under the "action_set_tracks" action.
            play.putExtra("value_song_array", arrayListOf(dataset[position]))
            play.putExtra("value_seek_position", 0)
            play.action = "action_set_tracks"

            context.startService(play)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PodcastViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.episode_item, parent, false)
        return PodcastViewHolder(view)
    }

    /**
     * Looks up the three row views once per holder so binding does not search the layout again.
     */
    class PodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView
        val date: TextView
        val play: ImageView

        init {
            title = itemView.findViewById(R.id.episode_title)
            date = itemView.findViewById(R.id.episode_date)
            play = itemView.findViewById(R.id.episode_play)
        }

        fun setTitle(title: String) {
            this.title.text = title
        }

        fun setDate(date: String) {
            this.date.text = date
        }
    }
}
