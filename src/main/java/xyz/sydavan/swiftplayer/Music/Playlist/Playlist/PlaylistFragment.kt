/*
 * Shows the stored playlists, or a no-playlists message when there are none, and lets the user
 * create one from a floating button. loadPlaylists reads the list from MediaHelper, picks which
 * view is visible and, if the list is non-empty, builds a new PlaylistAdapter. It runs on
 * creation, on each resume, after a create, and whenever the adapter reports a change.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.Playlist

import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class PlaylistFragment: Fragment(){
    /**
     * recycler and noPlaylistsText are set in onCreateView and dataset in loadPlaylists; reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var recycler: RecyclerView
    lateinit var noPlaylistsText: TextView
    lateinit var dataset: ArrayList<Playlist>

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater?.inflate(R.layout.fragment_playlist, container, false)
        noPlaylistsText = view?.findViewById(R.id.no_playlists) as TextView
        recycler = view.findViewById(R.id.recyclerView) as RecyclerView

        // Must follow the two lookups above, since it sets the visibility of both views; with
        // onResume the list loads twice when the fragment first appears.
        loadPlaylists()

        val button: FloatingActionButton = view.findViewById(R.id.new_playlist)
        button.setOnClickListener{
            createDialog()
        }

        return view
    }

    private fun loadPlaylists(){
        dataset = MediaHelper(context).getPlaylists()

        // On an empty list the adapter is not rebuilt, so the old one stays attached to the hidden
        // recycler.
        if(dataset.isEmpty()){
            recycler.visibility = View.GONE
            noPlaylistsText.visibility = View.VISIBLE
        } else{
            recycler.visibility = View.VISIBLE
            noPlaylistsText.visibility = View.GONE

            setupRecyclerView()
        }
    }

    private fun setupRecyclerView(){
        // Each call makes a new layout manager and adapter, replacing the previous ones.
        var layout = LinearLayoutManager(context)

        layout.orientation = LinearLayoutManager.VERTICAL
        val mDividerItemDecoration = DividerItemDecoration(recycler.getContext(), layout.orientation)
        // The list is set up again on every load, but takes its divider once.
        if (recycler.itemDecorationCount == 0) recycler.addItemDecoration(mDividerItemDecoration)
        recycler.layoutManager = layout

        val adapt = PlaylistAdapter(context, dataset)

        recycler.adapter = adapt

        // After a delete or rename this rebuilds the screen, switching to the empty message once
        // the last playlist is gone.
        adapt.setPlaylistChangeListener(object: PlaylistAdapter.PlaylistChangeListener{
            override fun onChange() {
                loadPlaylists()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        loadPlaylists()
    }

    fun createDialog(){
        val builder = AlertDialog.Builder(activity)
        val text = EditText(context)
        text.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        builder.setView(text)

        builder.setMessage("Playlist Name")
                .setPositiveButton("Create", null)
                .setNegativeButton("Cancel"){ dialog, _ ->
                    dialog.cancel()
                }
        val alert = builder.create()
        alert.show()
        // Bound after show, so the button no longer closes the dialog by itself and a blank name
        // keeps it open with the error in view.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if(text.text.isBlank()){
                text.setError("Field must not be empty")
            } else {
                // The reload after dismiss shows the new playlist because createPlaylist has
                // already run.
                MediaHelper(context).createPlaylist(text.text.toString())
                alert.dismiss()
                loadPlaylists()
            }
        }
    }
}
