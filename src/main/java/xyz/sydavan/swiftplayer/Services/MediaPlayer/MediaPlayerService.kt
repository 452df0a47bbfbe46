/*
 * Runs music playback in a started service that owns one MediaPlayer, with equalizer, bass boost
 * and reverb effects attached to its audio session. Commands arrive as intents in onStartCommand,
 * and most are routed through the service's own media controller into the session callback. That
 * callback calls startPlayer, pausePlayer, playNext, playPrevious, seek and the toggles, then
 * rebuilds the notification. Loading a song is asynchronous: playSong resets the player and
 * prepares the song, onPrepared issues play, and onCompletion moves on through playNext. The list,
 * position, shuffle and loop flags and the prepared flag are shared state that every path reads,
 * and a background thread broadcasts progress once a second.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import java.io.Serializable
import java.util.Random

import xyz.sydavan.swiftplayer.Equaliser.EqualiserFragment
import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper

class MediaPlayerService : Service(), MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * One player is reused for every song through reset and setDataSource, and it is released only
     * in onDestroy.
     */
    lateinit var mPlayer: MediaPlayer
    /**
     * These three effects are created in initPlayer on mPlayer's audio session id, with priorities
     * 1, 2 and 3.
     */
    lateinit var mEqualizer: Equalizer
    lateinit var mBassBoost: BassBoost
    lateinit var mReverb: PresetReverb
    /**
     * startPlayer registers the noisy receiver and pausePlayer unregisters it, while
     * streamRegistered records its state so it is not unregistered twice.
     */
    val noisyAudioFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    val noisyAudioStreamReceiver = BecomingNoisyReceiver()
    var streamRegistered = false
    // Set once the current song is prepared; a reset or stop clears it, and startPlayer then
    // prepares the song again instead of starting an unprepared player.
    var prepared = false
    /**
     * The controller is built on this session's own token, so intent commands and media buttons
     * both end up in the same session callback.
     */
    lateinit var mSession: MediaSessionCompat
    lateinit var mController: MediaControllerCompat
    /**
     * Index of the current song in songArray: playNext and playPrevious wrap it at the ends, and
     * setPlayerTracks sets it from the incoming intent.
     */
    var songPos: Int = 0

    /**
     * playNext reads the combination of these two flags, and each toggle flips one of them and
     * broadcasts the new state.
     */
    var loop: Boolean = false
    var shuffle: Boolean = false

    var songArray: ArrayList<Song> = ArrayList()

    /**
     * Positions already played in the current shuffle round; getShuffledSong adds to it, and it is
     * cleared when exhausted or replaced by setPlayerTracks.
     */
    var shufflePositionsUsed = ArrayList<Int>()

    /**
     * The same listener instance is given to requestAudioFocus and abandonAudioFocus, which match
     * focus holders by listener.
     */
    lateinit var am: AudioManager
    lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener

    /**
     * These hold the last duration and position read while playing, and the progress thread writes
     * them; they are volatile so values written on that thread are visible to others.
     */
    @Volatile var maxPrev: Int = 0
    @Volatile var posPrev: Int = 0

    /**
     * Returning null prevents binding, so the service is driven only by started intents.
     */
    override fun onBind(p0: Intent?): IBinder? = null

    /**
     * The reset puts the finished player back to idle before playNext picks and prepares the next
     * song.
     */
    override fun onCompletion(p0: MediaPlayer?) {
        mPlayer.reset()
        prepared = false

        playNext()
    }

    override fun onCreate() {
        super.onCreate()

        // initPlayer must run first because the effects and session callbacks use mPlayer, and am
        // is set before any command can call startPlayer.
        initPlayer()
        initMediaSession()
        initAudioFocusChangeListener()

        // Broadcasts progress every second on its own thread, and the loop ends on interruption or
        // on any exception thrown while broadcasting.
        val thread = object : Thread() {
            override fun run() {
                var running = true
                while (running) {
                    try {
                        sleep(1000)
                        broadcastPlayerProgress()
                    } catch (e: InterruptedException) {
                        running = false
                    } catch (e: Exception) {
                        running = false
                    }
                }
            }
        }
        thread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the foreground notification.
        stopForeground(true)
        // Gives up focus and the noisy receiver before the player and its effects are released.
        pausePlayer()
        // The session is released before the player, so no further callback reaches a released
        // player.
        mSession.release()
        mPlayer.release()
        mEqualizer.release()
        mBassBoost.release()
        mReverb.release()
    }

    /**
     * Playback starts through the controller's play, so onPlay runs startPlayer and the
     * notification update just as for a user tap. The prepared flag is set first so that
     * startPlayer starts the player instead of preparing the song again.
     */
    override fun onPrepared(p0: MediaPlayer?) {
        prepared = true
        mController.transportControls.play()
    }

    /**
     * Both handlers see every intent: handleIntent ignores unknown actions, and
     * MediaButtonReceiver reacts only to media button intents. START_STICKY lets the system
     * restart the service with a null intent, which handleIntent ignores.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        handleIntent(intent)
        MediaButtonReceiver.handleIntent(mSession, intent)

        return START_STICKY
    }

    /**
     * Sends a snapshot of play, shuffle and loop state; currentSong is set only when the list is
     * non-empty.
     */
    fun broadcastMediaStateChange() {
        val state = MediaPlayerState()
        state.playing = mPlayer.isPlaying
        state.shuffle = shuffle
        state.loop = loop
        if (songArray.isNotEmpty()) {
            state.currentSong = songArray[songPos]
        }
        val intent = Intent()
        intent.action = INTENT_MEDIA_PLAYER
        intent.putExtra(ACTION_PUSH_MEDIA_STATE, state as Serializable)

        sendBroadcast(intent)
    }

    /**
     * When not playing, the last values seen while playing are resent. A song paused at 42000 of
     * 180000 ms keeps reporting those numbers.
     */
    fun broadcastPlayerProgress() {
        val currentMax: Int
        val currentPosition: Int

        if (mPlayer.isPlaying) {
            currentMax = mPlayer.duration
            currentPosition = mPlayer.currentPosition
            maxPrev = currentMax
            posPrev = currentPosition
        } else {
            currentMax = maxPrev
            currentPosition = posPrev
        }

        val intent = Intent()
        intent.action = INTENT_MEDIA_PROGRESS
        intent.putExtra(VALUE_SEEK_POSITION, currentPosition)
        intent.putExtra(VALUE_SONG_LENGTH, currentMax)
        sendBroadcast(intent)
    }

    /**
     * Returns the five stored levels in the order 64, 128, 512, 4k and 16k, with 0 for any missing
     * key; setEqualizer maps index i to a band.
     */
    fun getEQArray(): ArrayList<Int> {
        val sharedPreferences = getSharedPreferences(EqualiserFragment.VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE)
        val array = ArrayList<Int>()
        array.add(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_64, 0))
        array.add(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_128, 0))
        array.add(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_512, 0))
        array.add(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_4k, 0))
        array.add(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_16k, 0))

        return array
    }

    // Returns -1 once every position has been used
    fun getShuffledSong(): Int {
        // Checked before drawing, so an empty songArray gives -1 instead of Random.nextInt
        // throwing for a bound of 0. A drawn position already used makes it retry until an unused
        // one comes up.
        if (shufflePositionsUsed.size == songArray.size) {
            return -1
        }

        // Positions are drawn uniformly and redrawn on a repeat. With 4 songs and 3 used, each
        // draw has a 1 in 4 chance of the remaining one.
        val randomPosition = Random().nextInt(songArray.size)

        return if (!shufflePositionsUsed.contains(randomPosition)) {
            shufflePositionsUsed.add(randomPosition)
            randomPosition
        } else {
            getShuffledSong()
        }

    }

    fun handleIntent(intent: Intent?) {
        if (intent == null || intent.action == null) return

        val action = intent.action

        // The action is lowercased before matching, so any casing of the lowercase constants below
        // is accepted.
        when (action?.toLowerCase()) {
            ACTION_UPDATE_EQ -> setEqualizer()
            ACTION_SET_TRACKS -> setPlayerTracks(intent)
            ACTION_NEXT -> mController.transportControls.skipToNext()
            ACTION_PREVIOUS -> mController.transportControls.skipToPrevious()
            ACTION_PLAY -> mController.transportControls.play()
            ACTION_PAUSE -> mController.transportControls.pause()
            ACTION_STOP -> mController.transportControls.stop()
            // The int extra is widened to Long for the controller, and onSeekTo narrows it back to
            // Int.
            ACTION_SEEK_TO -> mController.transportControls.seekTo(intent.getIntExtra(VALUE_SEEK_POSITION, 0).toLong())
            // The mode argument is ignored: the session callbacks simply flip loop and shuffle.
            ACTION_TOGGLE_LOOP -> mController.transportControls.setRepeatMode(0)
            ACTION_TOGGLE_SHUFFLE -> mController.transportControls.setShuffleMode(0)
            ACTION_PUSH_MEDIA_STATE -> broadcastMediaStateChange()
        }
    }

    fun initAudioFocusChangeListener() {
        am = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            // The player's volume runs from 0 to 1 on top of the stream's own volume, so full is 1.
            val audioVolume = 1f
            when (focusChange) {
                // Restores full volume after any ducking and starts again through startPlayer,
                // which requests focus.
                AudioManager.AUDIOFOCUS_GAIN -> {
                    mPlayer.setVolume(audioVolume, audioVolume)
                    startPlayer()
                }
                // Stop moves the player to the stopped state, so clearing prepared makes the next
                // startPlayer prepare the current song again from its beginning.
                AudioManager.AUDIOFOCUS_LOSS -> {
                    pausePlayer()
                    mPlayer.stop()
                    prepared = false
                }
                // A short loss keeps focus, so the gain that ends it resumes playback.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (mPlayer.isPlaying) mPlayer.pause()
                    broadcastMediaStateChange()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducking lowers the player to a quarter, 1 / 4 = 0.25.
                    val duckVolume = audioVolume / 4
                    mPlayer.setVolume(duckVolume, duckVolume)
                }
            }
        }
    }

    fun initEqualizer() {
        // Replaces mEqualizer with a new equalizer on the player's current session, at the
        // priority initPlayer uses, without enabling it.
        mEqualizer = Equalizer(1, mPlayer.audioSessionId)
    }

    fun initMediaSession() {
        mSession = MediaSessionCompat(this, "Musix")
        mController = MediaControllerCompat(this, mSession.sessionToken)

        // Each playback callback rebuilds the notification with the opposite action, Pause after
        // play or skip and Play after pause. It does so only for a non-empty list, since it reads
        // songArray[songPos].
        mSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                super.onPlay()

                startPlayer()

                if (songArray.isNotEmpty()) {
                    val buildNotification = NotificationBuilder(applicationContext)
                    // isPlaying is still false here when startPlayer has only begun preparing an
                    // unprepared song.
                    buildNotification.buildNotification(NotificationBuilder(applicationContext).generateAction(R.drawable.pause, "Pause", ACTION_PAUSE), mSession.sessionToken, songArray[songPos], mPlayer.isPlaying)
                }
            }

            override fun onPause() {
                super.onPause()

                pausePlayer()

                if (songArray.isNotEmpty()) {
                    val builder = NotificationBuilder(applicationContext)
                    val action = NotificationBuilder(applicationContext).generateAction(R.drawable.play, "Play", ACTION_PLAY)
                    builder.buildNotification(action, mSession.sessionToken, songArray[songPos], mPlayer.isPlaying)

                }
            }

            override fun onSkipToNext() {
                super.onSkipToNext()

                playNext()

                if (songArray.isNotEmpty()) {
                    val builder = NotificationBuilder(applicationContext)
                    val action = NotificationBuilder(applicationContext)
                            .generateAction(R.drawable.pause, "Pause", ACTION_PAUSE)
                    builder.buildNotification(action, mSession.sessionToken, songArray[songPos],
                            mPlayer.isPlaying)
                }
            }

            override fun onSkipToPrevious() {
                super.onSkipToPrevious()

                playPrevious()

                if (songArray.isNotEmpty()) {
                    val buildNotification = NotificationBuilder(applicationContext)
                    buildNotification.buildNotification(NotificationBuilder(applicationContext).generateAction(R.drawable.pause, "Pause", ACTION_PAUSE), mSession.sessionToken, songArray[songPos], mPlayer.isPlaying)
                }
            }

            // Flips shuffle whatever mode is requested.
            override fun onSetShuffleMode(shuffleMode: Int) {
                super.onSetShuffleMode(shuffleMode)

                toggleShuffle()
            }

            // Flips loop whatever mode is requested.
            override fun onSetRepeatMode(repeatMode: Int) {
                super.onSetRepeatMode(repeatMode)

                toggleLoopMode()
            }

            override fun onSeekTo(pos: Long) {
                super.onSeekTo(pos)

                seek(pos.toInt())
            }

            override fun onStop() {
                super.onStop()

                // Pausing gives up focus and the noisy receiver. An unprepared player has nothing
                // to stop, and startPlayer prepares the song again.
                pausePlayer()
                if (prepared) mPlayer.stop()
                prepared = false

                this@MediaPlayerService.broadcastMediaStateChange()

                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Removes the notification posted under the id VALUE_NOTIFICATION.
                notificationManager.cancel(VALUE_NOTIFICATION)
            }
        })

        // The session must be active to receive media button events.
        mSession.isActive = true
    }

    fun initPlayer() {
        mPlayer = MediaPlayer()
        mPlayer.setOnPreparedListener(this)
        mPlayer.setOnCompletionListener(this)

        // Holds a partial wake lock while playing, so the CPU keeps running with the screen off;
        // this needs the WAKE_LOCK permission.
        mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)

        mEqualizer = Equalizer(1, mPlayer.audioSessionId)
        mBassBoost = BassBoost(2, mPlayer.audioSessionId)
        mReverb = PresetReverb(3, mPlayer.audioSessionId)

        mEqualizer.enabled = true
        mBassBoost.enabled = true
        mReverb.enabled = true

        // AudioAttributes exist from API 21; older versions fall back to the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = AudioAttributes.Builder()
                    .setContentType (AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage (AudioAttributes.USAGE_MEDIA)
            mPlayer.setAudioAttributes(builder.build())
        } else {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    fun pausePlayer() {
        // Focus is abandoned on every pause, and startPlayer requests it again on the next play.
        am.abandonAudioFocus(audioFocusChangeListener)

        if (streamRegistered) {
            unregisterReceiver(noisyAudioStreamReceiver)
            streamRegistered = false
        }

        // Only a playing player is paused: pausing an idle or stopped one is an invalid state.
        if (mPlayer.isPlaying) mPlayer.pause()
        broadcastMediaStateChange()
    }

    fun playNext() {

        // With both flags on, an exhausted round is cleared and a new one begins at once, so
        // playback never ends. With 3 songs all used, getShuffledSong gives -1, the list is
        // cleared, and a fresh position is drawn.
        if (shuffle && loop) {

            val shuffledSong = getShuffledSong()

            if (shuffledSong == -1) {
                shufflePositionsUsed.clear()
                songPos = getShuffledSong()
            } else {
                songPos = shuffledSong
            }

            playSong()

        } else if (shuffle && !loop) {

            // With shuffle only, an exhausted round pauses and clears the list, leaving songPos on
            // the last song played.
            val shuffledSong = getShuffledSong()

            if (shuffledSong == -1) {
                mController.transportControls.pause()
                shufflePositionsUsed.clear()
            } else {
                songPos = shuffledSong
                playSong()
            }
        } else if (loop && !shuffle) {
            // Loop only wraps to the start: with 3 songs and songPos 2, 3 exceeds 2, so songPos
            // becomes 0.
            songPos += 1
            if (songPos > songArray.size - 1) {
                songPos = 0
            }
            playSong()

        } else if (!loop && !shuffle) {
            // Neither mode stops after the last song and resets songPos to 0, so the next play
            // prepares the first song. The player was reset on completion, so startPlayer prepares
            // it through playSong.
            songPos += 1

            if (songPos > songArray.size - 1) {
                mController.transportControls.pause()
                songPos = 0
            } else {
                playSong()
            }

        }

    }

    fun playPrevious() {
        // Steps back regardless of shuffle or loop, wrapping from the first song to the last.
        songPos--
        if (songPos < 0) {
            songPos = songArray.size - 1
        }

        playSong()
    }

    fun playSong() {
        // setDataSource is only valid on an idle player, so the reset comes first, and prepared is
        // cleared to match.
        mPlayer.reset()
        prepared = false

        if (songArray.isNotEmpty()) {
            val newSong: Song = songArray[songPos]

            // Missing album art is looked up once and written back onto the Song, so later
            // notifications and broadcasts carry it.
            if (newSong.albumArt.isBlank()) {
                val albumArt = MediaHelper(applicationContext).getAlbumImage(newSong.album)
                newSong.albumArt = albumArt ?: ""
            }

            try {
                mPlayer.setDataSource(newSong.path)
                // The new song is broadcast before preparation finishes, and playback begins later
                // in onPrepared. If setting the source fails, the player stays idle with prepared
                // false.
                broadcastMediaStateChange()
                mPlayer.prepareAsync()
            } catch (e: Exception) {
                Log.e("MediaPlayerService", "Error setting data source")
                broadcastMediaStateChange()
            }
        }
    }

    fun seek(position : Int) {
        // A stopped or reset player has nothing to seek in.
        if (prepared) mPlayer.seekTo(position)
    }

    fun setEqualizer() {
        val sharedPreferences = getSharedPreferences(EqualiserFragment.VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE)
        val frequencyValues = getEQArray()
        // With 11 bands the interval is 2, so the five stored levels go to bands 0, 2, 4, 6 and
        // 8; with 5 bands, to bands 0 to 4.
        val interval = (mEqualizer.numberOfBands - 1) / 4

        // Spread the five stored levels over evenly spaced bands
        var band = 0
        // Each stored level is multiplied by 1000 before the cast to Short, so a stored 3 is
        // passed as 3000.
        for(i in 0..4) {
            mEqualizer.setBandLevel(band.toShort(), (frequencyValues[i] * 1000).toShort())
            band += interval
        }

        mBassBoost.setStrength(sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_BASS_BOOST, 0).toShort())
        // The stored int is an index into VALUE_REVERB_EFFECT_VALUES, 0 by default.
        mReverb.preset = EqualiserFragment.VALUE_REVERB_EFFECT_VALUES[sharedPreferences.getInt(EqualiserFragment.VALUE_EQ_REVERB_EFFECT, 0)]
    }

    fun setPlayerTracks(intent: Intent) {
        // Replaces the whole list. The start index comes under the VALUE_SONG_LENGTH key,
        // defaulting to 0, and a new shuffle list begins a fresh round.
        songArray = intent.getSerializableExtra(VALUE_SONG_ARRAY) as ArrayList<Song>
        songPos = intent.getIntExtra(VALUE_SONG_LENGTH, 0)
        shufflePositionsUsed = ArrayList<Int>()

        playSong()
    }

    /**
     * An unprepared song is prepared instead of started, and onPrepared calls back into play to
     * reach this method again. Once focus is granted, the noisy receiver is registered and the
     * player starts; without it, nothing starts.
     */
    fun startPlayer() {
        if (songArray.isNotEmpty()) {
            if (!prepared) {
                playSong()
                return
            }
            val result = am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                registerReceiver(noisyAudioStreamReceiver, noisyAudioFilter)
                streamRegistered = true

                mPlayer.start()

                broadcastMediaStateChange()
            }
        }
    }

    fun toggleLoopMode() {
        loop = !loop
        broadcastMediaStateChange()
    }

    fun toggleShuffle() {
        shuffle = !shuffle
        broadcastMediaStateChange()
    }

    companion object {
        /**
         * Actions are matched after lowercasing, so these values stay lowercase; the INTENT_
         * values name the broadcasts this service sends.
         */
        @Suppress("SpellCheckingInspection") const val ACTION_SET_TRACKS = "action_set_tracks"
        @Suppress("SpellCheckingInspection") const val ACTION_UPDATE_EQ = "action_update_eq"
        @Suppress("SpellCheckingInspection") const val ACTION_SET_PODCAST = "action_set_podcast"
        @Suppress("SpellCheckingInspection") const val ACTION_NEXT = "action_next"
        @Suppress("SpellCheckingInspection") const val ACTION_PREVIOUS = "action_previous"
        @Suppress("SpellCheckingInspection") const val ACTION_PLAY = "action_play"
        @Suppress("SpellCheckingInspection") const val ACTION_PAUSE = "action_pause"
        @Suppress("SpellCheckingInspection") const val ACTION_STOP = "action_stop"
        @Suppress("SpellCheckingInspection") const val ACTION_SEEK_TO = "action_seek_to"
        @Suppress("SpellCheckingInspection") const val ACTION_TOGGLE_LOOP = "action_toggle_loop"
        @Suppress("SpellCheckingInspection") const val ACTION_TOGGLE_SHUFFLE = "action_toggle_shuffle"
        @Suppress("SpellCheckingInspection") const val ACTION_PUSH_MEDIA_STATE = "action_push_media_state"
        const val VALUE_SEEK_POSITION = "value_seek_position"
        const val VALUE_NOTIFICATION = 20079717
        const val VALUE_SONG_ARRAY = "value_song_array"
        const val VALUE_SONG_LENGTH = "value_song_length"
        @Suppress("SpellCheckingInspection") const val INTENT_MEDIA_PROGRESS = "xyz.sydavan.musix.intent.action.MEDIA_PROGRESS"
        @Suppress("SpellCheckingInspection") const val INTENT_MEDIA_PLAYER = "xyz.sydavan.musix.intent.action.MEDIA_PLAYER"
    }
}
