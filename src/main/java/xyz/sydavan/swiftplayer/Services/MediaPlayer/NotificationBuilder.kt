/*
 * Posts the media-style playback notification for MediaPlayerService's session. It has three
 * buttons that start the service with previous, the caller's action and next. Tapping it reopens
 * NavigationActivity, and swiping it away sends action_stop. Each call reuses the same
 * notification id, so it replaces the earlier one, and nothing is posted when song is null.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.support.v4.media.session.MediaSessionCompat

import xyz.sydavan.swiftplayer.Music.Song.Song
import xyz.sydavan.swiftplayer.NavigationActivity
import xyz.sydavan.swiftplayer.R

class NotificationBuilder(var context: Context) {
    fun buildNotification(action: NotificationCompat.Action, sessionToken: MediaSessionCompat.Token, song: Song?, playing : Boolean) {
        val style = android.support.v7.app.NotificationCompat.MediaStyle()

        // This is the delete intent, so dismissing the notification stops the service. It shares
        // request code 1 with the button intents but stays a distinct PendingIntent because the
        // action differs.
        val stopAction : PendingIntent? = Intent(context.applicationContext, MediaPlayerService::class.java).let {
            it.action = "action_stop"
            PendingIntent.getService(context.applicationContext, 1, it, 0)
        }

        val contentIntent : PendingIntent  = PendingIntent.getActivity(
                context.applicationContext,
                1, Intent(context.applicationContext,NavigationActivity::class.java).apply {
            // These flags bring an existing NavigationActivity to the front instead of stacking a
            // new copy.
            flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP)
        },
                0
        )

        if (song != null) {
            // The compact view shows action index 1, the caller's action, since previous is added
            // at 0 and next at 2. The notification is ongoing only while playing, so a paused one
            // can be swiped away.
            val builder = NotificationCompat.Builder(context, "service")
                    .setSmallIcon(R.drawable.headphones)
                    .setContentTitle(song.title)
                    .setContentText(song.artist)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(stopAction)
                    .setOngoing(playing)
                    .setStyle(
                            style
                                    .setShowActionsInCompactView(1)
                                    .setMediaSession(sessionToken)
                    )
            // A blank albumArt path falls back to the bundled placeholder image.
            if (!song.albumArt.isBlank())
                builder.setLargeIcon(BitmapFactory.decodeFile(song.albumArt))
            else
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.album_temp))

            builder.addAction(generateAction(R.drawable.previous, "Previous", "action_previous"))
                .addAction(action)
                .addAction(generateAction(R.drawable.next, "Next", "action_next"))
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(MediaPlayerService.VALUE_NOTIFICATION, builder.build())
        }
    }

    fun generateAction(icon: Int, title: String, intentAction: String): NotificationCompat.Action {
        val intent = Intent(context.applicationContext, MediaPlayerService::class.java)
        intent.action = intentAction
        val pendingIntent = PendingIntent.getService(context.applicationContext, 1, intent, 0)
        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }
}
