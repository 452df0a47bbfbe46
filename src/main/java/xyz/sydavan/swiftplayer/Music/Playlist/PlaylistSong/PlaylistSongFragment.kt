/*
 * Shows a playlist's songs once storage-write permission is granted through Dexter. The playlist
 * arrives in the fragment arguments under "playlist", and its id is given to a PlaylistSongAdapter
 * attached to a vertical RecyclerView with dividers. Until the permission is granted, the list has
 * no adapter and stays empty. The rationale and denial callbacks do nothing.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.PlaylistSong

import android.Manifest
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.Playlist
import xyz.sydavan.swiftplayer.R

class PlaylistSongFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater?.inflate(R.layout.fragment_song, container, false)

        // Get the passed playlist
        var playlist: Playlist? = null
        // Missing arguments or a missing key both leave playlist null, and the adapter then
        // receives a null id.
        if (arguments != null && arguments.getSerializable("playlist") != null) {
            playlist = arguments.getSerializable("playlist") as Playlist
        }

        // The check runs only when inflation produced a view, because the granted callback looks
        // up the RecyclerView inside it.
        if (view != null) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            // Set up the recyclerview
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                            val layoutManager = LinearLayoutManager(context)
                            layoutManager.orientation = RecyclerView.VERTICAL
                            // The divider uses the layout manager's orientation, so lines fall
                            // between the vertically stacked rows.
                            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager.orientation))
                            recyclerView.layoutManager = layoutManager
                            // The adapter queries the playlist's songs in its constructor, so the
                            // data is loaded here, after permission is granted.
                            recyclerView.adapter = PlaylistSongAdapter(context!!, playlist?.id)
                        }
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {}
                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {}
                    }).check()
        }
        return view
    }
}
