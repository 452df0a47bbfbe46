/*
 * Turns media button presses, delivered as a KeyEvent extra, into matching action intents started
 * on MediaPlayerService for play, pause, next, previous and stop.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

class BluetoothInputReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val keyEvent: KeyEvent? = intent?.getParcelableExtra(Intent.EXTRA_KEY_EVENT)
        // A missing event and a key release both return here, so each physical press sends one
        // command and keyEvent is smart-cast to non-null below.
        if (keyEvent?.action != KeyEvent.ACTION_DOWN)
            return
        // Any key code outside these five is ignored; each branch builds a fresh intent that
        // carries only the action string.
        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                val playerIntent = Intent(context, MediaPlayerService::class.java)
                playerIntent.action = "action_play"
                context?.startService(playerIntent)
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                val playerIntent = Intent(context, MediaPlayerService::class.java)
                playerIntent.action = "action_pause"
                context?.startService(playerIntent)
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                val playerIntent = Intent(context, MediaPlayerService::class.java)
                playerIntent.action = "action_next"
                context?.startService(playerIntent)
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                val playerIntent = Intent(context, MediaPlayerService::class.java)
                playerIntent.action = "action_previous"
                context?.startService(playerIntent)
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                val playerIntent = Intent(context, MediaPlayerService::class.java)
                playerIntent.action = "action_stop"
                context?.startService(playerIntent)
            }
        }
    }
}
