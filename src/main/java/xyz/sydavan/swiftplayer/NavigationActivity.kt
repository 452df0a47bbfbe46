/*
 * Hosts the app's drawer navigation: a toolbar, a navigation drawer whose items swap a fresh page
 * fragment into content_frame, and a drawer header showing the current song. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, takes the media player's state broadcasts
 * and passes the current song to setSongInfo. The toolbar title is saved with the instance state
 * and restored on recreation; only a fresh launch selects the albums page. The toolbar field must
 * be set before onNavigationItemSelected runs, since each branch writes its title.
 */
package xyz.sydavan.swiftplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_navigation.*

import xyz.sydavan.swiftplayer.Equaliser.EqualiserFragment
import xyz.sydavan.swiftplayer.Music.Album.AlbumFragment
import xyz.sydavan.swiftplayer.Music.Artist.ArtistFragment
import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.PlaylistFragment
import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.Music.Song.SongFragment
import xyz.sydavan.swiftplayer.Podcasts.PodcastFragment
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerState
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

class NavigationActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Matches only broadcasts whose action is the media player's intent action.
     */
    val mediaStateFilter = IntentFilter(MediaPlayerService.INTENT_MEDIA_PLAYER)
    val mediaStateReceiver = MediaStateReceiver()
    /**
     * Reading this before onCreate assigns it throws, so navigation callbacks must not run
     * earlier.
     */
    lateinit var toolbar: Toolbar

    companion object {
        /**
         * Bundle key under which the toolbar title survives recreation; the setter is private.
         */
        var KEY_TITLE = "key_title"
            private set
    }

    inner class MediaStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == MediaPlayerService.INTENT_MEDIA_PLAYER) {
                // The extra under "action_push_media_state" is expected to hold a serialized
                // MediaPlayerState.
                var mediaState: MediaPlayerState = intent?.getSerializableExtra("action_push_media_state") as MediaPlayerState
                setSongInfo(mediaState.currentSong)
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the default
        // handling.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        this.toolbar = toolbar
        setSupportActionBar(toolbar)

        // The receiver is registered for the whole activity lifetime and paired with the
        // unregister in onDestroy.
        registerReceiver(mediaStateReceiver, mediaStateFilter);

        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // On recreation the fragment manager restores the shown fragment itself, so only the saved
        // title is reapplied here.
        if (savedInstanceState == null) {
            nav_view.menu.findItem(R.id.nav_album).setChecked(true)
            // Calling the handler directly loads AlbumFragment, sets its title and closes the
            // drawer, just as a tap would.
            onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_album))
            setTitle("Albums")
        } else {
            setTitle(savedInstanceState.getCharSequence(KEY_TITLE))
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mediaStateReceiver);
    }

    /**
     * Each known item builds a new fragment, so switching pages never reuses an earlier instance;
     * returning true lets the navigation view mark the item checked.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var fragment: Fragment? = null

        when (item.itemId) {
            R.id.nav_album -> {
                fragment = AlbumFragment()
                toolbar.title = "Albums"
            }
            R.id.nav_song -> {
                fragment = SongFragment()
                toolbar.title = "Songs"
            }
            R.id.nav_artist -> {
                fragment = ArtistFragment()
                toolbar.title = "Artists"
            }
            R.id.nav_playlists -> {
                fragment = PlaylistFragment()
                toolbar.title = "Playlists"
            }
            R.id.nav_podcast -> {
                fragment = PodcastFragment()
                toolbar.title = "Podcasts"
            }
            R.id.nav_equaliser -> {
                fragment = EqualiserFragment()
                toolbar.title = "Equaliser"
            }
        }

        // The transaction is not added to the back stack, so back leaves the activity rather than
        // returning to the previous page.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The settings item is reported as handled without doing anything else.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // The bundle parameter is nullable in this signature, so the title is saved only when one
        // is given.
        if (outState != null) {
            outState.putCharSequence(KEY_TITLE, toolbar.title)
        }
    }

    public fun setSongInfo(song: Song?) {
        // A null song leaves the header showing whatever was set before.
        if (song != null) {
            nav_view.findViewById<TextView>(R.id.song_title).setText(song.title)
            nav_view.findViewById<TextView>(R.id.song_artist).setText(song.artist)

            // Glide ties this load to the activity's lifecycle and shows the placeholder until the
            // album art arrives.
            Glide.with(this)
                    .load(song.albumArt)
                    .apply(RequestOptions().placeholder(R.drawable.album_temp))
                    .into(nav_view.findViewById<ImageView>(R.id.song_image))

        }
    }

}
