/*
 * Checks the album, song and artist screens against a media library installed for each test: what
 * each card and row shows, which screen a tap opens, and what the play button sends to the player
 * service. The helpers open, follow and column are used for opening a drawer screen, getting the
 * activity a tap started and reading the texts of one view id across a list.
 */
package xyz.sydavan.swiftplayer.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;
import xyz.sydavan.swiftplayer.Music.Album.AlbumActivity;
import xyz.sydavan.swiftplayer.Music.Song.Song;
import xyz.sydavan.swiftplayer.Music.Song.SongActivity;
import xyz.sydavan.swiftplayer.GridViewHolder;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.R;

import static xyz.sydavan.swiftplayer.Screens.column;
import static xyz.sydavan.swiftplayer.Screens.follow;
import static xyz.sydavan.swiftplayer.Screens.open;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Test
    public void albumsShowTheirNameAndArtistAndOpenTheirSongs() throws Exception {
        // With true the library holds the albums, songs and artists these tests expect; with false
        // it is empty.
        Device.installMediaLibrary(true);
        NavigationActivity activity = open(R.id.nav_album);

        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(View.GONE, activity.findViewById(R.id.no_music_found).getVisibility());
        // Albums are expected in title order, each subtitle being that album's artist.
        assertEquals(Arrays.asList("City Echoes", "Low Tide", "Northern Lights"), column(grid, R.id.grid_item_title));
        assertEquals(Arrays.asList("Aurora Vale", "The Harbour Lights", "Aurora Vale"), column(grid, R.id.grid_item_subtitle));

        // Position 1 is Low Tide, so its song screen is titled Low Tide and lists its two songs.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        AppCompatActivity songs = follow(SongActivity.class);
        assertEquals("Low Tide", songs.getSupportActionBar().getTitle());
        RecyclerView list = songs.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Salt and Stone", "Lantern Keeper"), column(list, R.id.song_title));
    }

    @Test
    public void anEmptyLibraryShowsNoMusicFound() throws Exception {
        // An empty library must hide the grid and show the no-music message instead.
        Device.installMediaLibrary(false);
        NavigationActivity activity = open(R.id.nav_album);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_music_found).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void songsListsEverySongWithArtistAndAlbum() throws Exception {
        Device.installMediaLibrary(true);
        NavigationActivity activity = open(R.id.nav_song);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Seven songs in all: two on Low Tide, two on City Echoes and three on Northern Lights.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Dawn Over Fjords", "Polar Night"), column(list, R.id.song_title).subList(0, 2));
        assertEquals("Aurora Vale", column(list, R.id.song_artist).get(0));
        assertEquals("Northern Lights", column(list, R.id.song_album).get(0));
    }

    @Test
    public void artistsShowTheirAlbumCountAndOpenTheirAlbums() throws Exception {
        Device.installMediaLibrary(true);
        NavigationActivity activity = open(R.id.nav_artist);

        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("Aurora Vale", "The Harbour Lights"), column(grid, R.id.grid_item_title));
        // The subtitle is pluralised by count: Aurora Vale has 2 albums, The Harbour Lights 1.
        assertEquals(Arrays.asList("2 albums", "1 album"), column(grid, R.id.grid_item_subtitle));

        // Position 0 is Aurora Vale, whose album screen lists only her two albums.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppCompatActivity albums = follow(AlbumActivity.class);
        assertEquals("Aurora Vale", albums.getSupportActionBar().getTitle());
        GridView albumGrid = albums.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("City Echoes", "Northern Lights"), column(albumGrid, R.id.grid_item_title));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anArtistsPlayButtonPlaysOnlyThatArtistsSongs() throws Exception {
        Device.installMediaLibrary(true);
        // Aurora Vale also has an album called Low Tide, as The Harbour Lights do.
        ContentValues row = new ContentValues();
        // The added song has its own path under the artist and album folders, so it counts as a
        // separate file in the library.
        row.put(MediaStore.Audio.Media.DATA, Device.MUSIC_DIR + "/Aurora Vale/Low Tide/1 Undertow.mp3");
        row.put(MediaStore.Audio.Media.TITLE, "Undertow");
        row.put(MediaStore.Audio.Media.ALBUM, "Low Tide");
        row.put(MediaStore.Audio.Media.ARTIST, "Aurora Vale");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        NavigationActivity activity = open(R.id.nav_artist);
        // Clears services started while opening the screen, so the next started service is the one
        // the play button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        ((GridView) activity.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.grid_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        List<String> titles = new ArrayList<>();
        // The service intent carries the songs as a serialised list under this extra.
        for (Song song : (List<Song>) play.getSerializableExtra("value_song_array")) {
            titles.add(song.getTitle());
        }
        // Six songs, album by album, with Undertow but not the other artist's two Low Tide songs:
        // matching on the album name alone would pull those in.
        assertEquals(Arrays.asList("Neon Rain", "Last Train Home", "Undertow", "Dawn Over Fjords", "Polar Night", "Magnetic North"), titles);
    }

    @Test
    public void aCardBoundAgainKeepsTheArtOfWhatItNowShows() throws Exception {
        Device.installMediaLibrary(true);
        NavigationActivity activity = open(R.id.nav_album);
        View card = ((GridView) activity.findViewById(R.id.grid_view)).getChildAt(0);
        // Art not loaded before, so its load is still pending when the card is bound again to an
        // album without art.
        File art = new File(activity.getCacheDir(), "albumart/northern_lights.png");
        // Copying the cached art to a new path gives a file whose load is not already done; this
        // relies on the album art being in the cache after the albums screen opens.
        File other = new File(activity.getCacheDir(), "other.png");
        Files.copy(art.toPath(), other.toPath());
        new GridViewHolder(card).setImage(other.getAbsolutePath());
        // Binding the card to no art right after means the first load is still running when the
        // card changes.
        new GridViewHolder(card).setImage(null);
        ImageView image = card.findViewById(R.id.grid_item_image);
        // The drawable shown for the no-art binding, which must stay.
        Drawable shown = image.getDrawable();
        // About 2 s of waiting and idling lets the pending load finish and post its result.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A late load must not replace the art of what the card now shows.
        assertSame(shown, image.getDrawable());
    }
}
