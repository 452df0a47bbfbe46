/*
 * Shows the user's playlists so that the song passed in the launching intent under "song" can be
 * added to one of them. When there are no playlists, a message view replaces the list. onCreate
 * asks MediaHelper for the playlists and sets which view is visible, and only then builds the
 * list. Tapping a row makes the adapter store the track and call back here, which closes the
 * screen.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.AddToPlaylist

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class AddToPlaylistActivity : AppCompatActivity() {

    lateinit var recycler: RecyclerView
    lateinit var noPlaylists: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_to_playlist)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Add To Playlist"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recycler = findViewById(R.id.recyclerView)
        noPlaylists = findViewById(R.id.no_playlists)

        // The playlists are fetched here only to choose which view to show. The adapter asks
        // MediaHelper again for its own rows.
        if (MediaHelper(this@AddToPlaylistActivity).getPlaylists().isEmpty()) {
            recycler.visibility = View.GONE
            noPlaylists.visibility = View.VISIBLE
        } else {
            recycler.visibility = View.VISIBLE
            noPlaylists.visibility = View.GONE
            // Runs only in the non-empty branch, so the "song" extra is read only when there is a
            // playlist to add it to.
            setupRecycler()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }

            else -> super.onOptionsItemSelected(item)
        }
        // Returns true for every item, so the result of super in the else branch is thrown away.
        return true
    }

    fun setupRecycler() {

        // The cast throws if the intent has no Song stored under "song".
        val song: Song = intent.getSerializableExtra("song") as Song

        Log.d("AddToPlaylist", song.album)

        // Layout manager
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL

        // Decoration
        recycler.addItemDecoration(DividerItemDecoration(this, manager.orientation))

        recycler.layoutManager = manager
        val adapter = AddToPlaylistAdapter(this, song)
        // Finishing after a tap sends the user back to the screen that opened this one, after the
        // track has been added.
        adapter.addOnClickListener(object: AddToPlaylistAdapter.OnClickListener {
            override fun onClick(): Boolean {
                finish()
                return true
            }
        })
        recycler.adapter = adapter
    }
}
