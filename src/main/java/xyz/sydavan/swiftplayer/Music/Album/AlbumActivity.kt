/*
 * Hosts an AlbumFragment for one artist. The Artist arrives as the "artist" intent extra and is
 * forwarded unchanged in the fragment's arguments bundle. Its name becomes the toolbar title, and
 * the up arrow closes the screen.
 */
package xyz.sydavan.swiftplayer.Music.Album

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import xyz.sydavan.swiftplayer.Music.Artist.Artist
import xyz.sydavan.swiftplayer.R

class AlbumActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blank_activity)

        // The cast throws if this extra is absent, so callers must supply an Artist under this
        // key.
        val artist = intent.getSerializableExtra("artist") as Artist

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val bundle = Bundle()
        bundle.putSerializable("artist", artist)

        val fragment = AlbumFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction().add(R.id.fragment_base, fragment).commit()



        supportActionBar?.title = artist.artist
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }
}
