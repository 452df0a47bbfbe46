/*
 * Shows playlists as RecyclerView rows and turns taps on a row into navigation, rename and delete
 * actions. onBindViewHolder fills each row and wires its handlers: the row opens the song screen
 * with the playlist in the intent, and the overflow icon leads to deleteDialog or
 * updateTitleDialog. Both dialogs write through MediaHelper, then call updatePlaylists, which
 * reloads mDataset, redraws the rows and notifies the PlaylistChangeListener.
 */
package xyz.sydavan.swiftplayer.Music.Playlist.Playlist

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import xyz.sydavan.swiftplayer.Music.Playlist.PlaylistSong.PlaylistSongActivity
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class PlaylistAdapter (var context: Context, var mDataset: ArrayList<Playlist>) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>(){
    /**
     * Called after each reload in updatePlaylists; while it is null the safe call skips it.
     */
    var listener: PlaylistChangeListener? = null


    /**
     * Looks up the row's views once in init, so rebinding a recycled row does not search the
     * layout again.
     */
    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val name: TextView
        val songCount: TextView
        val image: ImageView
        val item: RelativeLayout
        val more: ImageView

        init{
            name = itemView.findViewById(R.id.playlist_name)
            songCount = itemView.findViewById(R.id.playlist_song_count)
            image = itemView.findViewById(R.id.playlist_image)
            item = itemView.findViewById(R.id.playlist_item)
            more = itemView.findViewById(R.id.playlist_more)
        }

        /**
         * Glide loads the image at path into the row, showing album_temp while the load is
         * pending.
         */
        fun setAlbum(path: String){
            Glide.with(itemView.getContext())
                    .load(path)
                    .apply(RequestOptions().placeholder(R.drawable.album_temp))
                    .into(image)
        }

        fun setName(title : String){
            name.text = title
        }

        fun setSongCount(count: Int){
            // A count of 12 shows as "12 songs".
            songCount.text = "$count songs"
        }
    }



    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * Replaces both click listeners on a recycled row; the lambdas keep this position and read
     * mDataset[position] only when tapped, so they see whatever list mDataset holds then.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder?, position: Int) {
        holder?.setName(mDataset[position].name)
        holder?.setSongCount(mDataset[position].count)
        holder?.setAlbum(mDataset[position].image)
        holder?.item?.setOnClickListener{
            val intent = Intent(context, PlaylistSongActivity::class.java)
            // The whole Playlist goes into the extra under the key "playlist", which the receiving
            // activity must use to read it.
            intent.putExtra("playlist", mDataset[position])
            context.startActivity(intent)
        }
        holder?.more?.setOnClickListener {
            val popup = PopupMenu(context, holder.more)

            popup.inflate(R.menu.playlist_menu)

            // Returning true marks the item as handled; any other item returns false.
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem?.itemId) {
                    R.id.pNav_removePlaylist -> {
                        deleteDialog(mDataset[position].id)
                        true
                    }
                    R.id.pNav_rename -> {
                        updateTitleDialog(mDataset[position].id)
                        true
                    }
                    else -> false
                }
            }

            popup.show()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PlaylistViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets its layout params.
        return PlaylistAdapter.PlaylistViewHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.playlist_item, parent, false))
    }

    interface PlaylistChangeListener{
        fun onChange()
    }

    public fun setPlaylistChangeListener(listen: PlaylistChangeListener){
        listener = listen
    }

    /**
     * Swaps in a fresh list from MediaHelper instead of editing it in place, then redraws every
     * row; the listener runs last so the host sees the reloaded data.
     */
    fun updatePlaylists(){
        mDataset = MediaHelper(context).getPlaylists()
        notifyDataSetChanged()
        listener?.onChange()
    }

    fun deleteDialog(playlistId: Long){
        val builder = AlertDialog.Builder(context)

        builder.setMessage("Delete Playlist?")
                .setPositiveButton("Delete"){ _, _ ->
                    MediaHelper(context).removePlaylist(playlistId)
                    // Runs after removePlaylist so the reloaded list no longer holds the deleted
                    // playlist.
                    updatePlaylists()
                }
                .setNegativeButton("Cancel"){ dialog, _ ->
                    dialog.cancel()
                }
        val alert = builder.create()
        alert.show()
    }

    fun updateTitleDialog(playlistId: Long){
        val builder = AlertDialog.Builder(context)
        val text = EditText(context)
        text.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        builder.setView(text)

        builder.setMessage("Playlist Name")
                .setPositiveButton("Update", null)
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
                // Only names with a non-blank character reach here; the text is saved as typed,
                // spaces included, before the reload.
                MediaHelper(context).updatePlaylistName(text.text.toString(), playlistId)
                updatePlaylists()
                alert.dismiss()
            }
        }
    }
}
