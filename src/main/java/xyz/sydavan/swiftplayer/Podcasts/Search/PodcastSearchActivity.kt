/*
 * Shows a grid of podcasts fetched through PodcastApiImpl and lets the user search it from the
 * action bar. A single listener is set on the API in onCreate, and every result array it receives
 * replaces the grid's adapter and replays the grid's entry animation. The initial request and
 * later search submissions all flow back through that one listener. Tapping a card shows a
 * PodcastInfoFragment tagged "info" in the fragment_root container, and an existing one is removed
 * first.
 */
package xyz.sydavan.swiftplayer.Podcasts.Search

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.view.animation.GridLayoutAnimationController
import android.widget.GridView

import com.valmevex.androiditunesclientlibrary.core.OnApiResultListener
import com.valmevex.androiditunesclientlibrary.core.PodcastApiImpl
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import xyz.sydavan.swiftplayer.Podcasts.PodcastAdapter
import xyz.sydavan.swiftplayer.Podcasts.PodcastInfoFragment
import xyz.sydavan.swiftplayer.R

class PodcastSearchActivity : AppCompatActivity() {

    /**
     * Created in onCreate, so the search listener set up in onCreateOptionsMenu relies on onCreate
     * having run first.
     */
    lateinit var podcastApi: PodcastApiImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_podcast_search)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val gridView = findViewById<GridView>(R.id.grid_view)
        val anim = AnimationUtils.loadAnimation(this, R.anim.grid_item_anim)
        // The two 0.2F values are the column and row delays, as fractions of the animation's
        // duration, so items further along the grid start animating later.
        val controller = GridLayoutAnimationController(anim, 0.2F, 0.2F)
        gridView.layoutAnimation = controller

        podcastApi = PodcastApiImpl(this)

        // The listener is attached before the first request below, so its results have a handler.
        podcastApi.setListener(object : OnApiResultListener {
            override fun onResult(results: Array<out Any>?) {
                @Suppress("UNCHECKED_CAST")
                val adapter = PodcastAdapter(this@PodcastSearchActivity, results as Array<PodcastEntity>)
                adapter.setItemClickedListener(object: PodcastAdapter.OnItemClickedListener {
                    override fun itemClicked(podcast: PodcastEntity) {
                        Log.d("PodcastSearch", "Card Clicked")
                        // An existing "info" fragment is removed and its back stack entry popped,
                        // so a second tap swaps in the new podcast without the old one piling up
                        // on the back stack.
                        if (supportFragmentManager.findFragmentByTag("info") != null) {
                            supportFragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up)
                                    .remove(supportFragmentManager.findFragmentByTag("info"))
                                    .commit()
                            supportFragmentManager.popBackStack()
                        }
                        supportFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up)
                                .replace(R.id.fragment_root, PodcastInfoFragment.newInstance(podcast), "info")
                                .addToBackStack(null)
                                .commit()
                    }
                })
                gridView.adapter = adapter
                // The animation is restarted by hand because a new adapter alone does not replay
                // it.
                gridView.startLayoutAnimation()
            }
        })

        podcastApi.listNewPodcasts(30)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)

        val item = menu?.findItem(R.id.action_search)

        val searchView = MenuItemCompat.getActionView(item) as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // This links the SearchView to this activity's searchable configuration from the
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    podcastApi.listPodcastByTerm(query, 30)
                } else {
                    podcastApi.listNewPodcasts(30)
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default action of launching a search intent.
                return true
            }
            // Returning false leaves typing to SearchView's default behaviour, so no request is
            // sent until the query is submitted.
            override fun onQueryTextChange(newText: String?): Boolean { return false }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow, enabled in onCreate, closes this activity.
        return if (item?.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
