package xyz.sydavan.swiftplayer.Music;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Device;
import xyz.sydavan.swiftplayer.Music.Album.AlbumActivity;
import xyz.sydavan.swiftplayer.Music.Song.SongActivity;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.R;

import static xyz.sydavan.swiftplayer.Screens.column;
import static xyz.sydavan.swiftplayer.Screens.follow;
import static xyz.sydavan.swiftplayer.Screens.open;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Test
    public void albumsShowTheirNameAndArtistAndOpenTheirSongs() throws Exception {
        Device.installMediaLibrary(true);
        NavigationActivity activity = open(R.id.nav_album);

        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(View.GONE, activity.findViewById(R.id.no_music_found).getVisibility());
        assertEquals(Arrays.asList("City Echoes", "Low Tide", "Northern Lights"), column(grid, R.id.grid_item_title));
        assertEquals(Arrays.asList("Aurora Vale", "The Harbour Lights", "Aurora Vale"), column(grid, R.id.grid_item_subtitle));

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        AppCompatActivity songs = follow(SongActivity.class);
        assertEquals("Low Tide", songs.getSupportActionBar().getTitle());
        RecyclerView list = songs.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Salt and Stone", "Lantern Keeper"), column(list, R.id.song_title));
    }

    @Test
    public void anEmptyLibraryShowsNoMusicFound() throws Exception {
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
        assertEquals(Arrays.asList("2 albums", "1 album"), column(grid, R.id.grid_item_subtitle));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppCompatActivity albums = follow(AlbumActivity.class);
        assertEquals("Aurora Vale", albums.getSupportActionBar().getTitle());
        GridView albumGrid = albums.findViewById(R.id.grid_view);
        assertEquals(Arrays.asList("City Echoes", "Northern Lights"), column(albumGrid, R.id.grid_item_title));
    }
}
