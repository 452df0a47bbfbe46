/*
 * Pauses playback when the system broadcasts that audio is becoming noisy, such as output leaving
 * headphones, by starting MediaPlayerService with action_pause.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class BecomingNoisyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent?.action) {
            pausePlayer(context)
        }
    }

    fun pausePlayer(context: Context?) {
        val playerIntent = Intent(context?.applicationContext, MediaPlayerService::class.java)
        playerIntent.action = "action_pause"
        // Nothing is sent when the receiver is handed a null context.
        context?.startService(playerIntent)
    }
}
