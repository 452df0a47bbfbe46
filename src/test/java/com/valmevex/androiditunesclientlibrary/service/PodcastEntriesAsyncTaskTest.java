/*
 * Checks that PodcastEntriesAsyncTask turns a podcast feed into entry objects and reports null for
 * a feed that fails to load, against a PodcastServer started before and stopped after each test.
 * The feed URL comes from a search run through PodcastApiImpl, so both tasks are exercised. The
 * await helper pumps the main looper until the listener has been called.
 */
package com.valmevex.androiditunesclientlibrary.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmevex.androiditunesclientlibrary.core.OnApiResultListener;
import com.valmevex.androiditunesclientlibrary.core.PodcastApiImpl;
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity;
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntryEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.PodcastServer;

@RunWith(RobolectricTestRunner.class)
public class PodcastEntriesAsyncTaskTest {

    private PodcastServer server;

    @Before
    public void startServer() throws Exception {
        server = PodcastServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a request with a listener and gives what that listener receives on the main thread. */
    private static Object[] await(Consumer<OnApiResultListener> request) throws InterruptedException {
        List<Object[]> results = new ArrayList<>();
        // The list's add serves as the listener, so whatever the task delivers is collected as one
        // array.
        request.accept(results::add);
        // Up to 200 rounds of 50 ms, about 10 s, give the background work time; idling the main
        // looper delivers a result posted there.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one delivery is expected per request.
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * A new task is built for each request, since an AsyncTask can be executed only once.
     */
    private static PodcastEntriesAsyncTask task(OnApiResultListener listener) {
        PodcastEntriesAsyncTask task = new PodcastEntriesAsyncTask();
        task.setListener(listener);
        return task;
    }

    @Test
    public void givesTheFeedsEntriesAndNullWhenTheFeedFailsToLoad() throws Exception {
        PodcastApiImpl api = new PodcastApiImpl(RuntimeEnvironment.getApplication());
        Object[] found = await(listener -> {
            api.setListener(listener);
            api.listPodcastByTerm("harbour", 5);
        });
        // The first search result supplies the feed to load.
        String feed = ((PodcastEntity) found[0]).getFeedUrl();

        PodcastEntryEntity[] entries = (PodcastEntryEntity[]) await(listener -> task(listener).execute(feed));
        assertEquals(2, entries.length);
        assertEquals("Salt Roads", entries[0].getTitle());
        assertEquals("2024-05-06 12:00:00", entries[0].getPubDate());
        assertArrayEquals(new String[]{"History"}, entries[0].getCategories());
        PodcastEntryEntity.Enclosure audio = entries[0].getEnclosure();
        assertTrue(audio.getLink().endsWith("/audio/1002/2.mp3"));
        // Length is in bytes and duration in seconds, so 2230 is 37 min 10 s.
        assertEquals(35680000, audio.getLength());
        assertEquals(2230, audio.getDuration());
        assertEquals("The Lighthouse Keepers", entries[1].getTitle());

        // Swapping the id 1002 in the feed URL for 9999 names a feed the test expects to fail, and
        // the listener then receives null.
        assertNull(await(listener -> task(listener).execute(feed.replace("1002", "9999"))));
    }
}
