/*
 * Checks NavigationActivity's drawer: the first screen, that each drawer item swaps in its
 * fragment and toolbar title, that the chosen screen survives recreation, and that Back closes an
 * open drawer before it closes the activity.
 */
package xyz.sydavan.swiftplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import xyz.sydavan.swiftplayer.Equaliser.EqualiserFragment;
import xyz.sydavan.swiftplayer.Music.Album.AlbumFragment;
import xyz.sydavan.swiftplayer.Music.Artist.ArtistFragment;
import xyz.sydavan.swiftplayer.Music.Playlist.Playlist.PlaylistFragment;
import xyz.sydavan.swiftplayer.Music.Song.SongFragment;
import xyz.sydavan.swiftplayer.Podcasts.PodcastFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * Compares the toolbar title and the exact class of the fragment in the content frame.
     */
    private static void assertScreen(NavigationActivity activity, String title, Class<?> fragment) {
        assertEquals(title, activity.getToolbar().getTitle().toString());
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    @Test
    public void opensOnAlbumsAndEachDrawerItemShowsItsScreenAndTitle() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        // Albums is the screen shown at start.
        assertScreen(activity, "Albums", AlbumFragment.class);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each row holds a drawer item id, the expected title and the expected fragment class; the
        // last row returns to Albums, so going back to a screen already seen is covered too.
        Object[][] screens = {
                {R.id.nav_song, "Songs", SongFragment.class},
                {R.id.nav_artist, "Artists", ArtistFragment.class},
                {R.id.nav_playlists, "Playlists", PlaylistFragment.class},
                {R.id.nav_podcast, "Podcasts", PodcastFragment.class},
                {R.id.nav_equaliser, "Equaliser", EqualiserFragment.class},
                {R.id.nav_album, "Albums", AlbumFragment.class},
        };
        for (Object[] screen : screens) {
            nav.getMenu().performIdentifierAction((Integer) screen[0], 0);
            // Lets the fragment transaction commit before the screen is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertScreen(activity, (String) screen[1], (Class<?>) screen[2]);
        }

        nav.getMenu().performIdentifierAction(R.id.nav_playlists, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating, as on a configuration change, must keep Playlists rather than fall back to
        // Albums.
        controller.recreate();
        assertScreen(controller.get(), "Playlists", PlaylistFragment.class);
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // With the drawer open, Back must close it and leave the activity running.
        activity.onBackPressed();
        // The slide settles on the frames that draw the drawer: one late frame ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drives the drawer's slide by one step, which settles it closed.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
