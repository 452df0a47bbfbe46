package xyz.sydavan.swiftplayer.Music.Song

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import xyz.sydavan.swiftplayer.Music.Album.Album
import xyz.sydavan.swiftplayer.R

/**
 * Activity for songs screen
 */

class SongActivity : AppCompatActivity() {

    /**
     * Expects an "album" extra holding an Album; the cast throws if the extra is missing or is
     * another type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blank_activity)

        //Get the album
        val album = intent.getSerializableExtra("album") as Album

        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The album goes on under the same "album" key that SongFragment reads back from its
        // arguments.
        val bundle = Bundle()
        //Load the bundle with the serialize album
        bundle.putSerializable("album", album)

        val fragment = SongFragment()
        //Send the bundle to the fragment
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_base, fragment)
            .commit()

        //sets the activity title to the name of the album
        supportActionBar?.title = album.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow finishes this activity and returns to whichever screen launched it. Every
        // item is reported as handled.
        if (item?.itemId == android.R.id.home) {
            finish()
        } else {
            super.onOptionsItemSelected(item)
        }
        return true
    }
}
