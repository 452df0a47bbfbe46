/*
 * Binds an array of PodcastEntity to the cells of a grid, one cell per element. getView fills each
 * cell through a GridViewHolder and hides its play control. Each card tap is routed to an
 * OnItemClickedListener. The listener is lateinit, so setItemClickedListener must be called before
 * any card can be tapped.
 */
package xyz.sydavan.swiftplayer.Podcasts

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import xyz.sydavan.swiftplayer.GridViewHolder
import xyz.sydavan.swiftplayer.R

class PodcastAdapter: BaseAdapter {

    lateinit var context: Context
    val data: Array<PodcastEntity>
    lateinit var listener: OnItemClickedListener

    constructor(context: Context, data: Array<PodcastEntity>) : super() {
        this.context = context
        this.data = data
    }

    override fun getCount(): Int {
        return this.data.size
    }

    override fun getItem(position: Int): PodcastEntity? {
        return this.data[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // convertView is reused when given. Inflating with a null parent gives the cell no layout
        // params from the grid, which is why the InflateParams lint warning is suppressed.
        val view = convertView ?: inflater.inflate(R.layout.grid_item, null)
        run {
            // A fresh holder wraps the view on each call and rebinds image, texts and click
            // listener for this position, so a recycled cell never keeps its previous item.
            val holder = GridViewHolder(view)

            val podcast: PodcastEntity = this.data[position]
            // Local artwork wins over the remote one: a podcast with both a local path and
            // artworkUrl600 shows the local file, and the URL is used only when the path is null.
            if (podcast.artworkLocalPath == null) {
                holder.setImage(podcast.artworkUrl600)
            } else {
                holder.setImage(podcast.artworkLocalPath)
            }
            holder.setTitle(podcast.trackName)

            // The subtitle shows the genre when there is one and falls back to the artist name
            // otherwise.
            if (podcast.primaryGenreName != null) {
                holder.setSubtitle(podcast.primaryGenreName)
            } else {
                holder.setSubtitle(podcast.artistName)
            }
            holder.play.visibility = View.GONE

            holder.card.setOnClickListener {
                // The item is looked up by position when the card is clicked, from the same array
                // the adapter was built with.
                listener.itemClicked(this.data[position])
            }

        }

        return view
    }

    fun setItemClickedListener(listener: OnItemClickedListener) {
        this.listener = listener
    }

    interface OnItemClickedListener {
        fun itemClicked(podcast: PodcastEntity)
    }
}
