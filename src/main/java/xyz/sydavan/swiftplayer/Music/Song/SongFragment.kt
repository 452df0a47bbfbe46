package xyz.sydavan.swiftplayer.Music.Song

import android.Manifest
import android.view.LayoutInflater
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import xyz.sydavan.swiftplayer.Music.Album.Album
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

/**
 * Fragment for songs screen
 */

class SongFragment : Fragment()
{
    /**
     * When no inflater is supplied, songView is null, no permission request is made, and null is
     * returned.
     */
    public override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val songView: View? = inflater?.inflate(R.layout.fragment_song, container, false)
        // With no arguments, album is null. Its null name is then passed straight through
        // SongAdapter to getSongs.
        val album: Album? = arguments?.getSerializable("album") as Album?

        // if the permission is granted, songs are loaded
        if(songView != null)
        {
            // The list is set up only after WRITE_EXTERNAL_STORAGE is granted. The callback can
            // run after this method has already returned the view.
            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object: PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?){
                        //If a song cannot be found on the device
                        // displays no songs in the activity
                        val noMusicFound = songView.findViewById<TextView>(R.id.no_music_found)
                        // songView is captured from the enclosing method, so the lookups hit the
                        // same inflated layout that was returned.
                        val recyclerView = songView.findViewById<RecyclerView>(R.id.recyclerView)

                        //If the length of the returned list is zero
                        //i.e. no songs added to the list
                        if(MediaHelper(context).getSongs(album?.name).isEmpty())
                        {
                            //makes this text visible
                            noMusicFound.visibility = View.VISIBLE
                            //makes the recycler view invisible
                            recyclerView.visibility = View.GONE
                        }
                        else
                        {
                            //makes it invisible
                            noMusicFound.visibility = View.GONE
                            //makes the recycler view visible
                            recyclerView.visibility = View.VISIBLE
                        }
                        // Defines a layout manager
                        val layoutManager = LinearLayoutManager(context)
                        layoutManager.orientation = LinearLayoutManager.VERTICAL
                        // The divider uses the layout manager's vertical orientation, so lines are
                        // drawn between rows.
                        recyclerView.addItemDecoration(
                            DividerItemDecoration(
                                recyclerView.context,
                                layoutManager.orientation))

                        // Sets the layout manager
                        recyclerView.layoutManager = layoutManager
                        // Sets a SongAdapter as the adapter for our recyclerview
                        recyclerView.adapter = SongAdapter(context, album?.name)

                    }

                    // On denial nothing is configured, so the list and empty-state views keep
                    // their layout defaults.
                    override fun onPermissionDenied(response: PermissionDeniedResponse?){}
                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?){}
                }).check()
        }
        // This is returned at once; the recycler's contents are filled in later by the permission
        // callback.
        return songView
    }
}
