/*
 * Tests the media player service as the user and the system reach it: taps on the Songs and Now
 * Playing screens, notification actions, media button and noisy broadcasts, audio focus changes
 * and plain startService commands. Each action is followed by run(), which delivers the queued
 * service commands and their broadcasts. Assertions read the service's song list, position,
 * shuffle and loop flags, and the shadow player's data source and state. setUp installs the sample
 * library, seven songs in the Songs list, and opens that screen, so every test starts from the
 * same list.
 */
package xyz.sydavan.swiftplayer.Services.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.Device;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.NowPlaying.NowPlayingActivity;
import xyz.sydavan.swiftplayer.R;
import xyz.sydavan.swiftplayer.Screens;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Application app;
    private NavigationActivity activity;
    /**
     * Refreshed by every run(), since the running service is only known after its queued commands
     * have been delivered. It is unset until the first run().
     */
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.installMediaLibrary(true);
        // open also answers the storage prompts, so the Songs list can load before a row is
        // tapped.
        activity = Screens.open(R.id.nav_song);
    }

    /** Taps the song at this row of the Songs screen. */
    private void tapSong(int row) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.song_item).performClick();
        // The tap only queues a startService intent; run() delivers it so the service exists and
        // is playing when the method returns.
        run();
    }

    /** Lets the system deliver what was sent: service commands, then the broadcasts they send.
     *  A call the player's state doesn't allow fails, as it does on a device. */
    private void run() throws Exception {
        service = Device.runStartedServices(MediaPlayerService.class);
        // Set on each run because the player is read from the service anew each time. An illegal
        // call then fails the test instead of being ignored.
        shadowOf(service.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Idling after the commands lets the broadcasts they sent reach the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) throws Exception {
        // Sends a bare action with no extras, as the notification and other controls would.
        app.startService(new Intent(app, MediaPlayerService.class).setAction(action));
        run();
    }

    private DataSource playing() {
        // The source the shadow player was last given, which identifies the song actually loaded.
        return shadowOf(service.mPlayer).getDataSource();
    }

    private DataSource song(int index) {
        // Uses the service's current array, so the index follows the service's list order, not the
        // screen row.
        return DataSource.toDataSource(service.getSongArray().get(index).getPath());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingASongPlaysItFromThatRow() throws Exception {
        tapSong(1);
        // Tapping row 1 hands the service the whole seven-song list, positioned at the tapped
        // song, not just that one song.
        assertEquals(7, service.getSongArray().size());
        assertEquals(1, service.getSongPos());
        assertTrue(service.mPlayer.isPlaying());
        assertEquals(song(1), playing());
    }

    @Test
    public void nowPlayingControlsDriveThePlayer() throws Exception {
        tapSong(0);
        activity.findViewById(R.id.now_playing_mini).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), open.getComponent().getClassName());
        // Built from the intent the mini player started, as the system would launch it.
        View screen = Robolectric.buildActivity(NowPlayingActivity.class, open).setup().get().findViewById(R.id.fragment_base);
        // Delivers any commands Now Playing sent while it was being set up.
        run();

        screen.findViewById(R.id.player_play_pause).performClick();
        run();
        assertFalse(service.mPlayer.isPlaying());
        screen.findViewById(R.id.player_play_pause).performClick();
        run();
        assertTrue(service.mPlayer.isPlaying());

        screen.findViewById(R.id.player_next).performClick();
        run();
        // Next from position 0 goes to 1.
        assertEquals(1, service.getSongPos());
        screen.findViewById(R.id.player_previous).performClick();
        // Both taps are queued before one run(), which delivers them in order: 1 to 0, then 0
        // wraps to the last song, 6.
        screen.findViewById(R.id.player_previous).performClick();
        run();
        assertEquals(6, service.getSongPos());
        assertEquals(song(6), playing());

        screen.findViewById(R.id.player_shuffle).performClick();
        screen.findViewById(R.id.player_loop).performClick();
        // Both toggles arrive in the same run, so each flag is flipped once.
        run();
        assertTrue(service.getShuffle() && service.getLoop());

        SeekBar seek = screen.findViewById(R.id.song_seek);
        // The listener is called directly with fromUser true; 60000 ms is one minute into the
        // song.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        run();
        assertEquals(60000, service.mPlayer.getCurrentPosition());
    }

    @Test
    public void notificationMediaButtonsNoiseAndFocusLossControlThePlayer() throws Exception {
        tapSong(0);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MediaPlayerService.VALUE_NOTIFICATION);
        // While playing, the middle action offers Pause.
        assertEquals("Pause", notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        run();
        assertFalse(service.mPlayer.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        // Idling delivers the broadcast to its receiver; the run() after it delivers the service
        // command the receiver started.
        shadowOf(Looper.getMainLooper()).idle();
        run();
        assertTrue(service.mPlayer.isPlaying());

        // Audio becoming noisy, such as headphones being unplugged, must pause playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        run();
        assertFalse(service.mPlayer.isPlaying());

        send(MediaPlayerService.ACTION_PLAY);
        // The listener is called directly, so the pause takes effect without a run().
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.mPlayer.isPlaying());
    }

    @Test
    public void stateAndProgressReachEveryScreen() throws Exception {
        // Found before the tap so the mini player is the one already on screen when the state
        // changes.
        View mini = activity.findViewById(R.id.now_playing_mini);
        tapSong(0);
        // Turning the device recreates Now Playing, which keeps its one player screen.
        ViewGroup screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().recreate().get().findViewById(R.id.fragment_base);
        assertEquals(1, screen.getChildCount());
        run();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The mini player, Now Playing and the drawer header must all show the same song.
        for (View view : new View[]{mini, screen, nav}) {
            assertEquals("Dawn Over Fjords", text(view, R.id.song_title));
            assertEquals("Aurora Vale", text(view, R.id.song_artist));
        }
        ImageView play = screen.findViewById(R.id.player_play_pause);
        // While playing, the play/pause button shows the pause icon.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        send(MediaPlayerService.ACTION_TOGGLE_SHUFFLE);
        // Shuffle on is shown as the button tinted with optionChecked through SRC_ATOP.
        int checked = app.getResources().getColor(R.color.optionChecked);
        assertEquals(new PorterDuffColorFilter(checked, PorterDuff.Mode.SRC_ATOP), ((ImageView) screen.findViewById(R.id.player_shuffle)).getColorFilter());

        // The service's progress thread reports once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        // The update comes from a separate thread, so the loop waits up to 40 rounds of 50 ms,
        // about two seconds, for the position to leave 00:00.
        for (int i = 0; i < 40 && text(screen, R.id.player_position).equals("00:00"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 75 s of idling reads as 01:15, and the 215000 ms duration reads as 03:35.
        assertEquals("01:15", text(screen, R.id.player_position));
        assertEquals("03:35", text(screen, R.id.player_duration));
        SeekBar seek = screen.findViewById(R.id.song_seek);
        assertEquals(215000, seek.getMax());
        // The seek bar runs in milliseconds. Progress is only reported once a second, so any value
        // from 75000 up to but not including 76000 is accepted.
        assertTrue(seek.getProgress() >= 75000 && seek.getProgress() < 76000);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MediaPlayerService.VALUE_NOTIFICATION);
        assertEquals("Dawn Over Fjords", shadowOf(notification).getContentTitle());
        // The actions run Previous, Play/Pause, Next, with play/pause at index 1 as in the earlier
        // test.
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());
    }

    @Test
    public void nextAndPreviousAtBothEnds() throws Exception {
        tapSong(0);
        // A song that plays to its end moves on to the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getSongArray().get(0).getDuration()));
        run();
        assertEquals(1, service.getSongPos());
        assertTrue(service.mPlayer.isPlaying());

        send(MediaPlayerService.ACTION_PREVIOUS);
        send(MediaPlayerService.ACTION_PREVIOUS);
        // From 1, Previous goes to 0, then wraps from 0 to 6.
        assertEquals(6, service.getSongPos());

        send(MediaPlayerService.ACTION_NEXT);
        assertEquals(0, service.getSongPos());
        // Without loop, Next from the last song moves the position back to 0 but stops. The player
        // keeps song 6 loaded, which the next line checks.
        assertFalse(service.mPlayer.isPlaying());
        assertEquals(song(6), playing());

        send(MediaPlayerService.ACTION_TOGGLE_LOOP);
        send(MediaPlayerService.ACTION_PREVIOUS);
        send(MediaPlayerService.ACTION_NEXT);
        // With loop on, Previous from 0 goes to 6 and Next wraps to 0, this time loading and
        // playing song 0.
        assertEquals(0, service.getSongPos());
        assertTrue(service.mPlayer.isPlaying());
        assertEquals(song(0), playing());
    }

    @Test
    public void theLastSongEndingPausesAndPlayStartsTheListAgain() throws Exception {
        tapSong(0);
        // Previous from 0 moves to the last song, 6, so its end can be reached.
        send(MediaPlayerService.ACTION_PREVIOUS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getSongArray().get(6).getDuration()));
        run();
        // Ending the last song without loop resets the position to 0 and pauses, as Next did
        // above.
        assertEquals(0, service.getSongPos());
        assertFalse(service.mPlayer.isPlaying());

        send(MediaPlayerService.ACTION_PLAY);
        assertTrue(service.mPlayer.isPlaying());
        // Play then loads song 0, starting the list again.
        assertEquals(song(0), playing());
    }

    @Test
    public void shufflePlaysEverySongOnceARound() throws Exception {
        // Next with shuffle on before any song was chosen has nothing to play.
        send(MediaPlayerService.ACTION_TOGGLE_SHUFFLE);
        // With shuffle on and no song chosen yet, Next plays nothing.
        send(MediaPlayerService.ACTION_NEXT);
        assertFalse(service.mPlayer.isPlaying());
        // Shuffle is turned back off so the tap below starts from the normal order.
        send(MediaPlayerService.ACTION_TOGGLE_SHUFFLE);

        tapSong(0);
        send(MediaPlayerService.ACTION_TOGGLE_SHUFFLE);
        Set<DataSource> round = new HashSet<>();
        // Seven Nexts, one per song; the set keeps each loaded source once.
        for (int i = 0; i < 7; i++) {
            send(MediaPlayerService.ACTION_NEXT);
            round.add(playing());
        }
        // Seven distinct sources mean no song was repeated in the round.
        assertEquals(7, round.size());

        send(MediaPlayerService.ACTION_NEXT);
        // An eighth Next, with loop off, plays nothing.
        assertFalse(service.mPlayer.isPlaying());
    }

    @Test
    public void stopCancelsTheNotificationAndPlayStartsAgain() throws Exception {
        tapSong(0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        send(MediaPlayerService.ACTION_STOP);
        assertFalse(service.mPlayer.isPlaying());
        // Stopping removes the notification, not just pauses.
        assertNull(shadowOf(manager).getNotification(MediaPlayerService.VALUE_NOTIFICATION));

        send(MediaPlayerService.ACTION_PLAY);
        assertTrue(service.mPlayer.isPlaying());
        // The list and position survive the stop, so Play restarts song 0.
        assertEquals(song(0), playing());
    }
}
