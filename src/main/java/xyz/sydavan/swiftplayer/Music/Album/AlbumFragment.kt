/*
 * Shows albums in a grid, limited to one artist when an "artist" argument is given. After
 * inflating, it asks Dexter for READ_EXTERNAL_STORAGE. Only once that is granted does it query
 * albums, switch between the grid and a no-music message, attach an AlbumAdapter and make taps
 * open SongActivity with the tapped Album. If the permission is denied or a rationale is pending,
 * the layout stays as inflated with no adapter.
 */
package xyz.sydavan.swiftplayer.Music.Album

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.io.Serializable
import xyz.sydavan.swiftplayer.Music.Artist.Artist
import xyz.sydavan.swiftplayer.Music.Song.SongActivity
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class AlbumFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_album, container, false)

        // Stays null when no argument is given, and null is then passed to MediaHelper as the
        // artist name.
        var artist:Artist? = null

        arguments?.getSerializable("artist")?.let {
            artist = it as Artist
        }

        // Everything below runs only when an inflater was supplied; otherwise the null view is
        // returned.
        view?.let { view ->
            Dexter.withActivity(activity)
                    .withPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            val noMusicTextView = view.findViewById<TextView>(R.id.no_music_found)
                            val gridView = view.findViewById<GridView>(R.id.grid_view)

                            // Checks the same albums that the adapter below shows.
                            if (MediaHelper(context).getAlbums(artist?.artist).isEmpty()) {
                                // Show no music found view
                                noMusicTextView.visibility = View.VISIBLE
                                gridView.visibility = View.GONE
                            } else {
                                noMusicTextView.visibility = View.GONE
                                gridView.visibility = View.VISIBLE
                            }
                            // The adapter runs its own album query, so albums are read twice for
                            // each grant.
                            gridView.adapter = AlbumAdapter(context, artist?.artist)
                            gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    val adapter = parent?.adapter
                                    // getItem returns the Album at that position from the
                                    // adapter's dataset. The cast relies on the adapter being the
                                    // AlbumAdapter set above.
                                    val album = adapter?.getItem(position) as Album

                                    val intent = Intent(activity, SongActivity::class.java)
                                    // SongActivity receives the whole Album under the "album" key.
                                    intent.putExtra("album", album as Serializable)
                                    startActivity(intent)
                                }
                            }
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {

                        }

                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {

                        }

                    })
                    .check()
        }

        return view
    }
}
