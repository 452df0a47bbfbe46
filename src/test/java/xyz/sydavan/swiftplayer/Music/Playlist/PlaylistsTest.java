/*
 * Checks playlist screens end to end: creating, renaming and deleting playlists, opening one to
 * play or remove a song, and adding a song through the chooser. Each test starts from the
 * installed media library and drives the screens through the overflow menus and dialogs. Results
 * are checked on screen and also read back through MediaHelper, so a change must reach the store
 * as well as the list.
 */
package xyz.sydavan.swiftplayer.Music.Playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.sydavan.swiftplayer.Screens.follow;
import static xyz.sydavan.swiftplayer.Screens.open;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import xyz.sydavan.swiftplayer.Music.Playlist.AddToPlaylist.AddToPlaylistActivity;
import xyz.sydavan.swiftplayer.Music.Playlist.PlaylistSong.PlaylistSongActivity;
import xyz.sydavan.swiftplayer.Music.Song.Song;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.R;
import xyz.sydavan.swiftplayer.Screens;
import xyz.sydavan.swiftplayer.Services.HelperClasses.MediaHelper;
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * The application and a MediaHelper on it are used to set up playlists directly and to read
     * back what the screens stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaHelper media = new MediaHelper(app);

    @Before
    public void library() throws Exception {
        // Each test starts from the full library, with no playlists.
        Device.installMediaLibrary(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's overflow menu and chooses the item with this id. The app's menus are the
     *  support library's PopupMenu, which ShadowPopupMenu does not see: its list is in the popup window. */
    private void menu(RecyclerView list, int row, int more, int item) {
        // The overflow button shows the popup, whose items the next line reads.
        list.getChildAt(row).findViewById(more).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by id, not by position, so menu order does not matter.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                items.performItemClick(null, i, 0);
            }
        }
        // Lets the chosen action, such as showing a dialog, finish before the caller goes on.
        idle();
    }

    /** Types the name into the latest dialog's field, if any, and presses its positive button. */
    private static AlertDialog confirm(String name) {
        // The dialog most recently shown, such as the one opened by the button or menu item just
        // clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is returned so the caller can read its field afterwards, such as an error
        // text.
        return dialog;
    }

    /** The texts of the views with this id in each row, after laying the list out afresh. */
    private static List<String> column(RecyclerView list, int id) {
        // RecyclerView creates and binds its rows only during layout, so without this the rows
        // would still show the data from before the last change.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return Screens.column(list, id);
    }

    /**
     * Reads a playlist's songs from the store, apart from anything the screen shows.
     */
    private List<String> titles(long playlist) {
        List<String> titles = new ArrayList<>();
        for (Song song : media.getSongsFromPlaylist(playlist)) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void playlistsAreCreatedRenamedAndDeleted() {
        NavigationActivity activity = open(R.id.nav_playlists);
        View empty = activity.findViewById(R.id.no_playlists);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With no playlists, only the empty message is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.findViewById(R.id.new_playlist).performClick();
        // A name of spaces alone counts as empty: the field shows an error and nothing is created.
        AlertDialog dialog = confirm("  ");
        assertEquals("Field must not be empty", ((EditText) shadowOf(dialog).getView()).getError().toString());
        assertTrue(media.getPlaylists().isEmpty());

        activity.findViewById(R.id.new_playlist).performClick();
        confirm("Road Trip");
        // The new playlist replaces the empty message with one row: its name, "0 songs" and an
        // image.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Arrays.asList("Road Trip"), column(list, R.id.playlist_name));
        assertEquals(Arrays.asList("0 songs"), column(list, R.id.playlist_song_count));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.playlist_image)).getDrawable());

        menu(list, 0, R.id.playlist_more, R.id.pNav_rename);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Only the input class is compared; the mask drops flags such as capitalisation.
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
        confirm("Night Drive");
        // The row shows the new name after the rename.
        assertEquals(Arrays.asList("Night Drive"), column(list, R.id.playlist_name));
        // Each reload sets the list up again; it keeps one divider.
        assertEquals(1, list.getItemDecorationCount());

        // Deletion asks for confirmation with no field, hence no name is passed.
        menu(list, 0, R.id.playlist_more, R.id.pNav_removePlaylist);
        confirm(null);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Removing the last playlist brings the empty message back and leaves the store empty.
        assertTrue(media.getPlaylists().isEmpty());
    }

    @Test
    public void aPlaylistOpensItsSongsPlaysFromARowAndRemovesOne() {
        // The playlist is filled through MediaHelper before the screen opens, so the screen must
        // read stored data.
        media.createPlaylist("Mix");
        long id = media.getPlaylists().get(0).getId();
        for (Song song : media.getSongs("Low Tide")) {
            media.addTrackToPlaylist(song.getId(), id);
        }
        NavigationActivity activity = open(R.id.nav_playlists);
        RecyclerView playlists = activity.findViewById(R.id.recyclerView);
        // The two Low Tide songs give "2 songs".
        assertEquals(Arrays.asList("2 songs"), column(playlists, R.id.playlist_song_count));

        playlists.getChildAt(0).performClick();
        AppCompatActivity songs = follow(PlaylistSongActivity.class);
        // The song screen is titled with the playlist's name.
        assertEquals("Mix", songs.getSupportActionBar().getTitle());
        RecyclerView list = songs.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Salt and Stone", "Lantern Keeper"), column(list, R.id.song_title));

        shadowOf(app).clearStartedServices();
        // Tapping the second row must start the player with the whole playlist: value_song_length
        // is expected to be 1, the row tapped, and the song array holds both songs.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action_set_tracks", play.getAction());
        assertEquals(1, play.getIntExtra("value_song_length", -1));
        assertEquals(2, ((List<?>) play.getSerializableExtra("value_song_array")).size());

        // Removing row 0, Salt and Stone, must update both the list and the store.
        menu(list, 0, R.id.song_more, R.id.PSNav_remove_song);
        confirm(null);
        assertEquals(Arrays.asList("Lantern Keeper"), column(list, R.id.song_title));
        assertEquals(Arrays.asList("Lantern Keeper"), titles(id));
    }

    @Test
    public void addToPlaylistAppendsTheSongAndCloses() {
        media.createPlaylist("Mix");
        long id = media.getPlaylists().get(0).getId();
        // Mix starts with Salt and Stone, so the added song must land after it.
        media.addTrackToPlaylist(media.getSongs("Low Tide").get(0).getId(), id);
        NavigationActivity activity = open(R.id.nav_song);
        RecyclerView songs = activity.findViewById(R.id.recyclerView);

        // Row 1 of the song list is Polar Night.
        menu(songs, 1, R.id.song_more, R.id.sNav_addToPlaylist);
        AppCompatActivity chooser = follow(AddToPlaylistActivity.class);
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, chooser.findViewById(R.id.no_playlists).getVisibility());
        assertEquals(Arrays.asList("Mix"), column(list, R.id.playlist_name));

        list.getChildAt(0).performClick();
        // Choosing a playlist closes the chooser.
        assertTrue(chooser.isFinishing());
        // The song is appended at the end of the playlist.
        assertEquals(Arrays.asList("Salt and Stone", "Polar Night"), titles(id));
    }

    @Test
    public void addToPlaylistWithoutPlaylistsSaysSo() {
        // No playlist exists in this test, so the chooser must show its empty message and hide the
        // list.
        NavigationActivity activity = open(R.id.nav_song);
        menu(activity.findViewById(R.id.recyclerView), 0, R.id.song_more, R.id.sNav_addToPlaylist);
        AppCompatActivity chooser = follow(AddToPlaylistActivity.class);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.no_playlists).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.recyclerView).getVisibility());
    }
}
