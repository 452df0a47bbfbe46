/*
 * Tests the podcast screens end to end under Robolectric. Three of the four tests begin with
 * search(), which opens podcast search from the drawer, keeps the home controller and waits for
 * the first results. They then tap cards, panels and menu items, and use waitFor to let background
 * work post back to the main thread before asserting. Results are read from the rendered rows
 * through column, from the PodcastHelper database, and from the intents the app started. One
 * server is shared by every test in the class.
 */
package xyz.sydavan.swiftplayer.Podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.sydavan.swiftplayer.Screens.column;
import static xyz.sydavan.swiftplayer.Screens.follow;
import static xyz.sydavan.swiftplayer.Screens.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Device;
import standin.PodcastServer;
import xyz.sydavan.swiftplayer.Music.Song.Song;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.Podcasts.Detail.PodcastDetailActivity;
import xyz.sydavan.swiftplayer.Podcasts.Search.PodcastSearchActivity;
import xyz.sydavan.swiftplayer.R;
import xyz.sydavan.swiftplayer.Services.DB.PodcastHelper;

@RunWith(RobolectricTestRunner.class)
public class PodcastsTest {

    private static PodcastServer server;
    /**
     * Set by search(); the episode test reuses it after finishing the search screen, so it is only
     * valid after search() has run in the same test.
     */
    private ActivityController<NavigationActivity> home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PodcastServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds, while background work posts back to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded at 200 rounds of 50 ms, about ten seconds. Each round idles the main
        // looper first, so callbacks posted by background threads run before the condition is
        // checked again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the condition is still false after the last round, this assertion fails the test
        // instead of letting it go on with stale views.
        assertTrue(condition.getAsBoolean());
    }

    /** Podcasts from the drawer, then its new-podcast button; waits for the first results. */
    private PodcastSearchActivity search() throws Exception {
        // Passing false registers the media library with no songs, so no song data is involved in
        // these tests.
        Device.installMediaLibrary(false);
        home = start(R.id.nav_podcast);
        home.get().findViewById(R.id.new_podcast).performClick();
        PodcastSearchActivity search = follow(PodcastSearchActivity.class);
        GridView grid = search.findViewById(R.id.grid_view);
        // Three cards are the expected size of the first, term-less result list; the test blocks
        // here until the grid has laid them out.
        waitFor(() -> grid.getChildCount() == 3);
        return search;
    }

    /** Taps a result's card and gives the info panel it opens. */
    private static View info(PodcastSearchActivity search, int position) {
        ((GridView) search.findViewById(R.id.grid_view)).getChildAt(position).findViewById(R.id.grid_card).performClick();
        // Idling commits the fragment transaction the tap queued, otherwise
        // findFragmentByTag("info") would still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return search.getSupportFragmentManager().findFragmentByTag("info").getView();
    }

    @Test
    public void searchShowsTheNewestPodcastsThenATermsResults() throws Exception {
        PodcastSearchActivity search = search();
        GridView grid = search.findViewById(R.id.grid_view);
        // Titles and genre subtitles are read row by row in grid order, so this also checks the
        // order of the first results.
        assertEquals(Arrays.asList("Harbour Tales", "Night Sky Notes", "Kitchen Table Code"), column(grid, R.id.grid_item_title));
        assertEquals(Arrays.asList("History", "Science", "Technology"), column(grid, R.id.grid_item_subtitle));
        // A card scrolled out of sight comes back for another result and shows that one.
        View reused = grid.getAdapter().getView(2, grid.getChildAt(0), grid);
        // Position 2 bound into child 0's recycled view must replace the old title, not keep
        // "Harbour Tales".
        assertEquals("Kitchen Table Code", ((TextView) reused.findViewById(R.id.grid_item_title)).getText().toString());

        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query as if the user pressed search, not just typing it into
        // the box.
        box.setQuery("aurora", true);
        waitFor(() -> column(grid, R.id.grid_item_title).equals(Collections.singletonList("Night Sky Notes")));

        box.setQuery("no such show", true);
        // A term with no match must empty the adapter instead of leaving the previous results in
        // the grid.
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void theInfoPanelSubscribesWithItsArtworkSavedThenUnsubscribes() throws Exception {
        PodcastSearchActivity search = search();
        // Row 1 is the second card, "Night Sky Notes" in the first results.
        View panel = info(search, 1);
        assertEquals("Night Sky Notes", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        assertEquals("Aurora Vale", ((TextView) panel.findViewById(R.id.author)).getText().toString());
        TextView subscribe = panel.findViewById(R.id.subscribe);
        assertEquals("Subscribe", subscribe.getText().toString());
        subscribe.performClick();
        // The helper is built on the search activity's context, so it reads the same database the
        // panel writes to.
        PodcastHelper helper = new PodcastHelper(search);
        // Both parts must hold: the subscription is stored and the info panel has closed itself
        // after subscribing.
        waitFor(() -> helper.checkIfSubscribed("Night Sky Notes") && search.getSupportFragmentManager().findFragmentByTag("info") == null);
        // The only subscription made here is first in the list, and its saved artwork path must
        // point at an existing file.
        assertTrue(new File(helper.getAllPodcasts().get(0).getArtworkLocalPath()).isFile());

        // Reopening the panel on the same row now reads the stored subscription and offers
        // Unsubscribe.
        TextView unsubscribe = info(search, 1).findViewById(R.id.subscribe);
        assertEquals("Unsubscribe", unsubscribe.getText().toString());
        unsubscribe.performClick();
        waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("info") == null);
        // Checked after the panel closes, since that is what the wait above observes.
        assertFalse(helper.checkIfSubscribed("Night Sky Notes"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSubscribedPodcastListsItsEpisodesPlaysOneAndUnsubscribes() throws Exception {
        PodcastSearchActivity search = search();
        // Subscribes from the panel, as in the previous test, without checking its texts.
        info(search, 1).findViewById(R.id.subscribe).performClick();
        waitFor(() -> new PodcastHelper(search).checkIfSubscribed("Night Sky Notes"));
        search.finish();
        // Pausing and resuming brings the Podcasts screen back to the foreground. After that its
        // grid is expected to list only the new subscription.
        home.pause().resume();

        GridView grid = home.get().findViewById(R.id.grid_view);
        waitFor(() -> column(grid, R.id.grid_item_title).equals(Collections.singletonList("Night Sky Notes")));
        grid.getChildAt(0).findViewById(R.id.grid_card).performClick();
        PodcastDetailActivity detail = follow(PodcastDetailActivity.class);
        ViewGroup episodes = detail.findViewById(R.id.recyclerView);
        // The episode list loads in the background; three rows must be shown before the texts are
        // read.
        waitFor(() -> episodes.getChildCount() == 3);
        assertEquals(Arrays.asList("Why the Moon Looks Bigger", "Reading the Winter Sky", "Comets and Their Tails"),
                column(episodes, R.id.episode_title));
        // Dates are shown as day/month/year, with the newest episode first.
        assertEquals(Arrays.asList("30/04/2024", "16/04/2024", "02/04/2024"), column(episodes, R.id.episode_date));

        // Clearing earlier service starts makes getNextStartedService below return the intent sent
        // by this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        episodes.getChildAt(1).findViewById(R.id.episode_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_set_tracks", play.getAction());
        // The extra is an unchecked serializable List, which is why the method suppresses the
        // warning. Its first element is the tapped episode, the one in row 1.
        Song episode = ((List<Song>) play.getSerializableExtra("value_song_array")).get(0);
        assertEquals("Reading the Winter Sky", episode.getTitle());
        // Only the path suffix is checked, so the test does not depend on the server's host or
        // port.
        assertTrue(episode.getPath().endsWith("/audio/1001/2.mp3"));

        shadowOf(detail).clickMenuItem(R.id.podcast_unsub);
        // Unsubscribing asks for confirmation first; this presses the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted before the activity and database are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertTrue(new PodcastHelper(detail).getAllPodcasts().isEmpty());
    }

    @Test
    public void aFeedThatFailsToLoadClosesTheLoadingDialog() throws Exception {
        PodcastEntity podcast = new PodcastEntity();
        podcast.setTrackName("Gone Quiet");
        // The feed URL is built from the search URL property by replacing "/search" with the feed
        // path, so it points to the same host.
        podcast.setFeedUrl(System.getProperty("itunes.search.url").replace("/search", "/feed/gone-quiet.xml"));
        Robolectric.buildActivity(PodcastDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PodcastDetailActivity.class)
                .putExtra("podcast", podcast)).setup();
        // The detail screen is set up directly with the podcast extra, skipping search. The latest
        // dialog is its loading dialog, which must be dismissed after the load fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
