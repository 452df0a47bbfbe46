/*
 * A compact player bar that mirrors the media service's state and sends the user's taps to that
 * service as intents. MediaStateReceiver listens for INTENT_MEDIA_PLAYER broadcasts from onCreate
 * until onDestroy. Each broadcast carries a serialized MediaPlayerState, whose song and playing
 * flag feed setSongInfo and setPlaybackState. onResume asks the service to push its current state,
 * so the bar refreshes whenever it returns to screen. mediaPlaying is written only by
 * setPlaybackState and decides whether the play/pause button sends a pause or a play action.
 */
package xyz.sydavan.swiftplayer.NowPlaying

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerState

class NowPlayingMiniFragment : Fragment() {

    lateinit var image: ImageView
    lateinit var title: TextView
    lateinit var artist: TextView
    lateinit var previous: ImageView
    lateinit var playPause: ImageView
    lateinit var next: ImageView
    lateinit var root: RelativeLayout
    val mediaStateFilter = IntentFilter(MediaPlayerService.INTENT_MEDIA_PLAYER)
    val mediaStateReceiver = MediaStateReceiver()

    /**
     * Last playback flag reported by the service; it starts false, so a tap before any broadcast
     * arrives sends action_play.
     */
    var mediaPlaying: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so updates keep arriving while the
        // fragment is paused; the two calls must stay paired to the same lifecycle pair.
        activity!!.registerReceiver(mediaStateReceiver, mediaStateFilter)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflater is null, view is null, the let block is skipped and no views or click
        // listeners are bound.
        val view = inflater?.inflate(R.layout.fragment_now_playing_mini, container, false)

        view?.let {
            image = view.findViewById(R.id.song_image)
            title = view.findViewById(R.id.song_title)
            artist = view.findViewById(R.id.song_artist)
            previous = view.findViewById(R.id.player_previous)
            playPause = view.findViewById(R.id.player_play_pause)
            next = view.findViewById(R.id.player_next)
            root = view.findViewById(R.id.now_playing_mini_root)

            // The action is picked from the last reported state: if playing, a tap sends
            // action_pause, otherwise action_play. The icon changes only when the service
            // broadcasts its new state back.
            playPause.setOnClickListener {
                val playPauseIntent = Intent(context, MediaPlayerService::class.java)

                if (mediaPlaying) {
                    playPauseIntent.action = "action_pause"
                } else {
                    playPauseIntent.action = "action_play"
                }
                context!!.startService(playPauseIntent)
            }

            previous.setOnClickListener {
                val previousIntent = Intent(context, MediaPlayerService::class.java)
                previousIntent.action = "action_previous"
                context!!.startService(previousIntent)
            }

            next.setOnClickListener {
                val nextIntent = Intent(context, MediaPlayerService::class.java)
                nextIntent.action = "action_next"
                context!!.startService(nextIntent)
            }

            // A tap anywhere on the bar outside the three controls opens the full
            // NowPlayingActivity.
            root.setOnClickListener {
                val intent = Intent(this@NowPlayingMiniFragment.activity, NowPlayingActivity::class.java)
                startActivity(intent)
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(mediaStateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // This only requests a broadcast; the bar is updated later, when MediaStateReceiver gets
        // the reply.
        val intent = Intent(context, MediaPlayerService::class.java)
        intent.action = "action_push_media_state"
        context!!.startService(intent)
    }

    /**
     * true shows the pause icon and false shows the play icon, and the flag is stored so the next
     * toggle sends the opposite action.
     */
    fun setPlaybackState(state: Boolean) {
        if (state) {
            playPause.setImageDrawable(resources.getDrawable(R.drawable.pause))
        } else {
            playPause.setImageDrawable(resources.getDrawable(R.drawable.play))
        }

        mediaPlaying = state
    }

    fun setSongInfo(song: Song?) {
        // A null song leaves the previous title, artist and art on screen, and nothing is done
        // while the fragment has no activity, since Glide.with needs one.
        if (song != null && this.activity != null) {
            title.text = song.title
            artist.text = song.artist

            val options = RequestOptions()
                    .placeholder(R.drawable.album_temp)
            Glide.with(activity!!)
                    .load(song.albumArt)
                    .apply(options)
                    .into(image)
        }
    }

    inner class MediaStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The state extra uses the same key string as the action sent in onResume.
            if (intent?.action == MediaPlayerService.INTENT_MEDIA_PLAYER) {
                // The cast throws if the extra is missing or is not a MediaPlayerState.
                val state = intent?.getSerializableExtra("action_push_media_state") as MediaPlayerState
                setSongInfo(state.currentSong)
                setPlaybackState(state.playing)
            }
        }
    }
}
