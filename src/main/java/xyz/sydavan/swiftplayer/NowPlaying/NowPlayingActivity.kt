/*
 * Hosts NowPlayingFragment below a toolbar that shows the now-playing title and an up arrow;
 * tapping that arrow closes the activity.
 */
package xyz.sydavan.swiftplayer.NowPlaying

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import xyz.sydavan.swiftplayer.R

class NowPlayingActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.blank_activity_no_player)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // A new fragment is built on every creation, but it is only added when there is no saved
        // state.
        val nowPlaying = NowPlayingFragment()

        // After a recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_base, nowPlaying).commit()
        }

        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.now_playing)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

    }

    /**
     * Home (the up arrow) finishes this activity; any other item goes to the default handler. True
     * is returned either way, so every item counts as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }

        else {
            super.onOptionsItemSelected(item)
        }

        return true
    }

}
