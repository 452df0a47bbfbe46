/*
 * Shows the current song and the playback controls. It never drives playback itself: each control
 * sends an action string to MediaPlayerService through startService. The service reports back
 * through two broadcasts. MEDIA_PLAYER carries a MediaPlayerState that sets the song info, the
 * play icon and the shuffle and loop tints. MEDIA_PROGRESS carries position and length in
 * milliseconds for the seek bar and time labels. The receivers are registered on the activity in
 * onCreate and removed in onDestroy, and onResume asks the service to push its state again.
 */
package xyz.sydavan.swiftplayer.NowPlaying

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerState
import java.util.concurrent.TimeUnit

class NowPlayingFragment : Fragment() {

    /**
     * Holds the playing flag from the latest state broadcast. It stays false until the first
     * broadcast, so the first tap sends action_play.
     */
    var mediaPlaying = false

    /**
     * Each receiver checks the action string again against these filters before it reads any
     * extras.
     */
    val mediaStateFilter = IntentFilter("xyz.sydavan.musix.intent.action.MEDIA_PLAYER")
    val mediaStateReceiver = MediaStateReceiver()
    val mediaProgressFilter = IntentFilter("xyz.sydavan.musix.intent.action.MEDIA_PROGRESS")
    val mediaProgressReceiver = MediaPositionReceiver()

    lateinit var play: FloatingActionButton
    lateinit var shuffle: ImageView
    lateinit var loop: ImageView
    lateinit var seek: SeekBar
    var trackPosition: TextView? = null
    var trackSize: TextView? = null

    lateinit var image: ImageView
    lateinit var title: TextView
    lateinit var artist: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on the host activity for the fragment's whole lifetime, not only while it is
        // visible; onDestroy must unregister from that same activity.
        activity.registerReceiver(mediaStateReceiver, mediaStateFilter)
        activity.registerReceiver(mediaProgressReceiver, mediaProgressFilter)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_now_playing, container, false)

        play = view?.findViewById(R.id.player_play_pause) as FloatingActionButton
        // Previous and next are cast as nullable and get listeners only if the layout contains
        // them.
        val previous = view.findViewById(R.id.player_previous) as FloatingActionButton?
        val next = view.findViewById(R.id.player_next) as FloatingActionButton?
        shuffle = view.findViewById(R.id.player_shuffle) as ImageView
        loop = view.findViewById(R.id.player_loop) as ImageView
        seek = view.findViewById(R.id.song_seek) as SeekBar
        trackPosition = view.findViewById(R.id.player_position) as TextView?
        trackSize = view.findViewById(R.id.player_duration) as TextView?

        // Song Info
        image = view.findViewById(R.id.song_image) as ImageView
        title = view.findViewById(R.id.song_title) as TextView
        artist = view.findViewById(R.id.song_artist) as TextView

        // Handle Play Pause FAB
        play.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val itemIntent = Intent(context, MediaPlayerService::class.java)

                // The choice follows the state last reported by the service, not the icon shown,
                // so it stays correct after another component changes playback.
                if (mediaPlaying) {
                    itemIntent.action = "action_pause"
                }
                else {
                    itemIntent.action = "action_play"
                }

                // Nothing comes back from this call; the icon only changes when the service
                // broadcasts a new state.
                context.startService(itemIntent)
            }
        })

        // Handle Previous Button
        previous?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val itemIntent = Intent(context, MediaPlayerService::class.java)
                itemIntent.action = "action_previous"
                context.startService(itemIntent)
            }
        })

        // Handle Next Button
        next?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val itemIntent = Intent(context, MediaPlayerService::class.java)
                itemIntent.action = "action_next"
                context.startService(itemIntent)
            }
        })

        // Handle Shuffle Button
        shuffle.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val itemIntent = Intent(context, MediaPlayerService::class.java)
                // No shuffle state is kept here; the tint only changes when the next state
                // broadcast reaches setShuffleState.
                itemIntent.action = "action_toggle_shuffle"
                context.startService(itemIntent)
            }
        })

        // Handle Loop Button
        loop.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val itemIntent = Intent(context, MediaPlayerService::class.java)
                // Like shuffle, the loop tint updates only through setRepeatState when the service
                // reports back.
                itemIntent.action = "action_toggle_loop"

                context.startService(itemIntent)
            }
        })

        // Handle Seek Bar
        seek.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, position: Int, fromUser: Boolean) {
                // Only user drags are passed on. Without this check, the seek.progress assignment
                // in setSeekBar would send each progress broadcast back to the service as a seek.
                if (fromUser) {
                    val itemIntent = Intent(context, MediaPlayerService::class.java)
                    itemIntent.action = "action_seek_to"
                    // The bar's max is set to the song length in milliseconds, so this position is
                    // also in milliseconds.
                    itemIntent.putExtra("value_seek_position", position)

                    context.startService(itemIntent)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}

            override fun onStopTrackingTouch(bar: SeekBar?) {}

        })

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity.unregisterReceiver(mediaStateReceiver)
        activity.unregisterReceiver(mediaProgressReceiver)
    }

    // Media State Changes

    inner class MediaStateReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The action is checked again before the serializable extra is read and cast.
            if (intent?.action != null && intent.action == "xyz.sydavan.musix.intent.action.MEDIA_PLAYER") {
                val values = intent.getSerializableExtra("action_push_media_state") as MediaPlayerState

                // Each broadcast refreshes all four parts of the display; setPlaybackState also
                // updates mediaPlaying for the next play tap.
                setSongInfo(values.currentSong)
                setPlaybackState(values.playing)
                setShuffleState(values.shuffle)
                setRepeatState(values.loop)
            }
        }


    }

    override fun onResume() {
        super.onResume()

        // Asks the service to broadcast its current state, so changes made while the fragment was
        // paused appear on return.
        val itemIntent = Intent(context, MediaPlayerService::class.java)
        itemIntent.action = "action_push_media_state"
        context.startService(itemIntent)
    }

    fun setSongInfo(song: Song?) {
        if (song != null) {
            // Broadcasts can arrive while the fragment has no activity, and Glide.with needs one,
            // so the update is skipped then.
            if (activity != null) {
                title.text = song.title
                artist.text = song.artist

                // The placeholder shows while album art loads, or if it cannot be loaded.
                val requestOptions = RequestOptions().placeholder(R.drawable.album_temp)
                Glide.with(activity)
                        .load(song.albumArt)
                        .apply(requestOptions)
                        .into(image)
            }
        }
    }

    fun setPlaybackState(state: Boolean) {
        if (state) {
            // While playing, the button shows pause, the action the next tap will send.
            play.setImageDrawable(resources.getDrawable(R.drawable.pause))
        }
        else {
            play.setImageDrawable(resources.getDrawable(R.drawable.play))
        }

        mediaPlaying = state
    }

    fun setRepeatState(repeat: Boolean) {
        if (repeat) {
            // When the option is on, the icon is tinted optionChecked; when off, it is tinted
            // white.
            loop.setColorFilter(resources.getColor(R.color.optionChecked))
        }
        else {
            loop.setColorFilter(Color.WHITE)
        }
    }

    /**
     * Same tinting rule as setRepeatState, applied to the shuffle icon.
     */
    fun setShuffleState(shuf: Boolean) {
        if (shuf) {
            shuffle.setColorFilter(resources.getColor(R.color.optionChecked))
        }
        else {
            shuffle.setColorFilter(Color.WHITE)
        }
    }

    inner class MediaPositionReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // On a null action the nullable equals returns false, so the broadcast is ignored.
            if (intent?.action.equals("xyz.sydavan.musix.intent.action.MEDIA_PROGRESS")) {
                // A missing extra reads as 0, which shows 00:00 and sets an empty bar.
                val duration = intent?.getIntExtra("value_song_length", 0)
                val position = intent?.getIntExtra("value_seek_position", 0)

                setSeekBar(position, duration)
            }
        }
    }

    /**
     * Both values are in milliseconds. Nothing updates unless the fragment is attached and both
     * values are non-null.
     */
    fun setSeekBar(position: Int?, duration: Int?) {
        if (activity != null && position != null && duration != null) {
            val min = TimeUnit.MILLISECONDS.toMinutes(position.toLong())
            // Seconds are the total seconds minus the whole minutes. For example, 125000 ms gives
            // 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
            val second = TimeUnit.MILLISECONDS.toSeconds(position.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position.toLong()))

            (trackPosition as TextView).text = String.format("%02d:%02d", min, second)

            // The same minute and second split is applied to the song length.
            val durMin = TimeUnit.MILLISECONDS.toMinutes(duration.toLong())
            val durSecond = TimeUnit.MILLISECONDS.toSeconds(duration.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration.toLong()))

            (trackSize as TextView).text = String.format("%02d:%02d", durMin, durSecond)

            // Max is set before progress, so a position longer than the old max is not clamped to
            // it.
            seek.max = duration
            seek.progress = position
        }

    }

}
