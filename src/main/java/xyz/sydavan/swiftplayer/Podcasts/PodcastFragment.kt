/*
 * Shows the user's saved podcasts, read through PodcastHelper, in a grid, with a button that opens
 * the podcast search screen. attachAdapter runs in onCreateView and again in onResume, so podcasts
 * added in the search screen appear on return. Each run builds a new PodcastAdapter and wires its
 * taps to open PodcastDetailActivity with the chosen PodcastEntity.
 */
package xyz.sydavan.swiftplayer.Podcasts

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Podcasts.Detail.PodcastDetailActivity
import xyz.sydavan.swiftplayer.Podcasts.Search.PodcastSearchActivity
import xyz.sydavan.swiftplayer.Services.DB.PodcastHelper

class PodcastFragment: Fragment() {

    lateinit var grid: GridView
    lateinit var noPodcastText: TextView

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view= inflater?.inflate(R.layout.fragment_podcast, container, false) as View

        val newPodcastButton = view.findViewById<FloatingActionButton>(R.id.new_podcast)
        grid = view.findViewById(R.id.grid_view)
        noPodcastText = view.findViewById(R.id.no_podcasts)

        // This must come after the findViewById calls, because attachAdapter writes to grid and
        // noPodcastText.
        this.attachAdapter()

        newPodcastButton?.setOnClickListener {
            val intent = Intent(this.context, PodcastSearchActivity::class.java)
            startActivity(intent)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        this.attachAdapter()
    }

    fun attachAdapter() {
        val podcasts = PodcastHelper(this.context!!).getAllPodcasts()
        // The empty-state text is shown only when the helper returns no podcasts; with zero saved
        // podcasts it becomes visible.
        if (podcasts.toTypedArray().isNotEmpty()) {
            noPodcastText.visibility = View.GONE
            grid.visibility = View.VISIBLE
        } else {
            noPodcastText.visibility = View.VISIBLE
            grid.visibility = View.VISIBLE
        }
        // The adapter gets its array from a second query, so it holds a snapshot and later
        // database changes appear only after the next attachAdapter call.
        val podcastAdapter = PodcastAdapter(this.context!!, PodcastHelper(this.context!!).getAllPodcasts().toTypedArray())
        grid.adapter = podcastAdapter
        // Clicks can only reach the adapter after the grid has laid out its cells, and by then
        // this listener has already been set.
        podcastAdapter.setItemClickedListener(object : PodcastAdapter.OnItemClickedListener {
            override fun itemClicked(podcast: PodcastEntity) {
                val intent = Intent(this@PodcastFragment.context, PodcastDetailActivity::class.java)
                // The whole entity travels under the key "podcast", so the detail screen must read
                // it back with that same key.
                intent.putExtra("podcast", podcast)
                startActivity(intent)

            }
        })
    }
}
