/*
 * Hosts one PlaylistSongFragment for the playlist passed in the launching intent under "playlist",
 * and titles the toolbar with that playlist's name. The playlist is placed into the fragment's
 * arguments under the same key, where the fragment reads it back.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.PlaylistSong

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.Playlist
import xyz.sydavan.swiftplayer.R

class PlaylistSongActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blank_activity)

        // The cast assumes the launching intent always carries a Playlist under this key.
        val playlist = intent.getSerializableExtra("playlist") as Playlist

        // Set up the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val args = Bundle()
        args.putSerializable("playlist", playlist)
        val fragment = PlaylistSongFragment()
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(R.id.fragment_base, fragment).commit()
        supportActionBar?.title = playlist.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow ends this activity and returns to the previous screen.
            android.R.id.home -> this.finish()
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        // Reports every item as handled, including those passed to the superclass, whose result is
        // not used.
        return true
    }
}
