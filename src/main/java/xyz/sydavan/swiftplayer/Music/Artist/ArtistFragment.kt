/*
 * Shows the artist grid only after Dexter reports that write-external-storage permission is
 * granted. The grant callback runs after onCreateView has returned, on the root view it captured.
 * It first asks MediaHelper for artists and shows either the grid or the "no music found" text. It
 * then attaches an ArtistAdapter and a click listener that opens AlbumActivity with the tapped
 * Artist. On denial or rationale nothing is bound, so the layout stays as inflated with no
 * adapter.
 */
package xyz.sydavan.swiftplayer.Music.Artist

import android.Manifest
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

import xyz.sydavan.swiftplayer.Music.Album.AlbumActivity
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class ArtistFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater?.inflate(R.layout.fragment_artist, container, false)

        // With a null inflater there is no view, so the permission check is skipped and null is
        // returned.
        if (view != null) {

            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {

                            val textNoMusicFound = view.findViewById<TextView>(R.id.no_music_found)
                            val gridView: GridView = view.findViewById(R.id.grid_view)

                            // The !! throws if the fragment has lost its context by the time the
                            // asynchronous grant arrives.
                            val helper = MediaHelper(context!!)
                            // This queries the artists, and the ArtistAdapter built below queries
                            // them again in its init, so the library is read twice.
                            if (helper.getArtists().isEmpty()) {
                                textNoMusicFound.visibility = View.VISIBLE
                                gridView.visibility = View.GONE
                            } else {
                                textNoMusicFound.visibility = View.GONE
                                gridView.visibility = View.VISIBLE
                            }

                            gridView.adapter = ArtistAdapter(context!!)

                            //OnClick listener to send user to AlbumActivity
                            gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // The cast relies on ArtistAdapter.getItem returning a
                                    // non-null Artist; with a null dataset it yields null and the
                                    // cast throws.
                                    val artist = parent?.adapter?.getItem(position) as Artist
                                    val intent = Intent(activity, AlbumActivity::class.java)
                                    // Passing the whole object works because Artist implements
                                    // Serializable, so the receiver gets a copy of every field.
                                    intent.putExtra("artist", artist as Serializable)
                                    startActivity(intent)
                                }

                            }

                        }

                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                            //Do nothing
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                            //Do Nothing
                        }
                    }).check()
        }
        return view
    }

}
