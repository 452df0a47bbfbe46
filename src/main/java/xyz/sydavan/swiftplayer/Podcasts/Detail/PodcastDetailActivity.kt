/*
 * Shows the episodes of one podcast, passed in the launching intent under "podcast", by fetching
 * its RSS feed in the background with PkRSS and listing each episode in a RecyclerView. onCreate
 * installs an empty adapter and starts the load. PkRSS then calls onPreload, which opens a
 * progress dialog, and later onLoaded or onLoadFailed, both of which dismiss that dialog. onLoaded
 * turns every article into a Song and swaps in a filled adapter. The menu offers up-navigation and
 * an unsubscribe action, which asks for confirmation, removes the podcast through PodcastHelper
 * and closes the screen.
 */
package xyz.sydavan.swiftplayer.Podcasts.Detail

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import com.pkmmte.pkrss.Article
import com.pkmmte.pkrss.Callback
import com.pkmmte.pkrss.PkRSS
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import java.text.SimpleDateFormat
import java.util.Date

import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.DB.PodcastHelper

class PodcastDetailActivity : AppCompatActivity(), Callback {
    lateinit var podcast: PodcastEntity
    lateinit var recycler: RecyclerView
    var dataset: ArrayList<Song> = ArrayList()
    lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_podcast_detail)

        // The cast throws if the extra is absent or is not a PodcastEntity, so callers must always
        // supply it.
        podcast = intent.getSerializableExtra("podcast") as PodcastEntity

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(podcast.trackName)

        recycler = findViewById(R.id.recyclerView)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recycler.addItemDecoration(DividerItemDecoration(recycler.context, manager.orientation))
        recycler.layoutManager = manager
        // An empty adapter is attached so the list has one before any feed data arrives; onLoaded
        // replaces it.
        recycler.adapter = PodcastDetailAdapter(this, ArrayList())

        val rss = PkRSS.with(this)
        // Passing this as the callback routes the load's lifecycle to onPreload, onLoaded and
        // onLoadFailed below.
        rss.load(podcast.feedUrl).callback(this).async()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_podcast_detail, menu)
        return true
    }

    override fun onPreload() {
        // The dialog is only assigned here, so the dismiss calls in onLoaded and onLoadFailed rely
        // on this running first.
        dialog = ProgressDialog.show(this, null, "Loading Episodes...")
    }

    override fun onLoaded(newArticles: List<Article>?) {
        dialog.dismiss()

        val rss = PkRSS.with(this)
        // Reads the articles PkRSS holds for the feed URL instead of using the newArticles
        // parameter.
        val articles: List<Article>? = rss.get(podcast.feedUrl)
        val dataset = ArrayList<Song>()

        for (article in articles!!) {
            val song = Song()
            song.title = article.title.toString()
            song.path = article.enclosure.url
            song.albumArt = podcast.artworkLocalPath
            // The album field carries the formatted publish date, which the adapter shows as the
            // episode's date line.
            song.album = getDate(article.date)

            dataset.add(song)
        }

        // Passing true removes and recycles the old adapter's existing views rather than reusing
        // them.
        recycler.swapAdapter(PodcastDetailAdapter(this, dataset), true)
    }

    override fun onLoadFailed() {
        Log.d("PodcastDetail", "Load failed")
        dialog.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.podcast_unsub -> {
                unsubDialog()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun unsubDialog() {
        val builder = AlertDialog.Builder(this)

        builder.setMessage("Are you sure?")
                .setPositiveButton("Unsubscribe", DialogInterface.OnClickListener { dialog, id ->
                    val helper = PodcastHelper(this)
                    // The podcast is removed by its trackName, and the not-null assertion throws
                    // if that name is null.
                    helper.removePodcast(podcast.trackName!!)
                    dialog.dismiss()
                    finish()
                })
                .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel()
                })

        builder.create().show()
    }

    /**
     * Formats epoch milliseconds as day/month/year in the device's default time zone; for example,
     * 86400000 becomes "02/01/1970" when the zone is UTC.
     */
    fun getDate(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("dd/MM/yyyy")
        val dateText = format.format(date)
        return dateText
    }
}
