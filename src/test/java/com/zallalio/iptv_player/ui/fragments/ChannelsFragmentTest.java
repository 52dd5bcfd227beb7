/*
 * Tests the screen listing a playlist's channels, reached by tapping a stored source on the
 * launcher's playlists tab. Sources are written to the database before launch, and a mock HTTP
 * server serves the M3U body. Each test thus goes from launch through the download or file read to
 * the numbered rows, then checks errors, search, the grid or line layout and the autoload star.
 * Fixtures and helpers such as launch, page, rows and waitFor come from ManagerPageFragmentTest.
 */
package com.zallalio.iptv_player.ui.fragments;

import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.CHANNELS;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.M3U;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.idle;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.launch;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.page;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.rows;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.tile;
import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    @Rule public MockWebServer server = new MockWebServer();

    /** Taps a stored source on the playlists tab. */
    private static View open(MainActivity activity, int row) {
        ((RecyclerView) page(activity, ManagerPageFragment.class).findViewById(R.id.rv_items)).getChildAt(row).performClick();
        // Idling lets the fragment change from the tap commit before the channels page is looked
        // up.
        idle();
        return page(activity, ChannelsFragment.class);
    }

    /** Stores a source served without a content type or a file ending, and opens it. */
    private View openServed(MainActivity[] started) throws Exception {
        server.enqueue(new MockResponse().setBody(M3U));
        // The URL has neither a file ending nor a content type, so the body alone must be
        // recognised as M3U; the last argument is true for both served sources in this file and
        // false for the file path.
        DBHelper.getPlaylist().insert("1", "Served", server.url("/tv").toString(), true);
        started[0] = launch();
        final View channels = open(started[0], 0);
        // The rows arrive after the download, so they are polled until they equal the expected
        // list.
        waitFor(() -> rows(channels).equals(CHANNELS));
        return channels;
    }

    @Test
    public void openingAUrlSourceShowsItsChannelsNumbered() throws Exception {
        View channels = openServed(new MainActivity[1]);
        assertEquals("Served", ((TextView) channels.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, channels.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void failedDownloadAndMissingFileShowTheirMessageAndHideTheSpinner() throws Exception {
        // The toast awaited below joins the status code and the body into "404 Not here".
        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not here"));
        DBHelper.getPlaylist().insert("1", "Gone", server.url("/gone.m3u").toString(), true);
        DBHelper.getPlaylist().insert("2", "Lost", "/nowhere/lost.m3u", false);
        MainActivity activity = launch();
        final View channels = open(activity, 0);
        waitFor(() -> "404 Not here".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, channels.findViewById(R.id.progressBar).getVisibility());

        // Back leaves the channels page, so the playlists tab shows again and the second source
        // can be tapped.
        activity.onBackPressed();
        idle();
        View lost = open(activity, 1);
        // A missing file's toast begins with the file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("/nowhere/lost.m3u"));
        assertEquals(View.GONE, lost.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchFiltersByNameInAnyCaseOrByNumberAndClearingRestoresTheList() throws Exception {
        View channels = openServed(new MainActivity[1]);
        channels.findViewById(R.id.search).performClick();
        idle();
        EditText input = channels.findViewById(R.id.search_bar_text);
        input.requestFocus();
        idle();

        // Matching ignores case, so tHREE finds Three news.
        input.setText("tHREE");
        assertEquals(asList("3. Three news"), rows(channels));
        // The row that showed "One HD" now shows its own channel's tile.
        assertEquals("T", tile(((RecyclerView) channels.findViewById(R.id.rv_items)).getChildAt(0)));
        // A number matches the channel's number, so 2 keeps only the second channel, while 4
        // matches no channel of the served list.
        input.setText("2");
        assertEquals(asList("2. Two"), rows(channels));
        input.setText("4");
        assertEquals(asList(), rows(channels));
        // Clearing brings back the full list in its original order.
        channels.findViewById(R.id.clear_btn).performClick();
        assertEquals(CHANNELS, rows(channels));
    }

    @Test
    public void gridLineSwitchIsKeptAndTheFavouritesPageFollows() throws Exception {
        MainActivity[] started = new MainActivity[1];
        View channels = openServed(started);
        RecyclerView list = channels.findViewById(R.id.rv_items);
        RecyclerView favourites = page(started[0], FavoritePageFragment.class).findViewById(R.id.rv_items);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // One press switches both this page and the favourites page to lines and stores the
        // choice, so a fresh launch also starts in lines.
        channels.findViewById(R.id.change).performClick();
        idle();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(favourites.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(iptvApp.get().isAutoFit());
        RecyclerView again = page(launch(), FavoritePageFragment.class).findViewById(R.id.rv_items);
        assertFalse(again.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void theStarAutoloadsThePlaylistAtTheNextStartUntilUnmarked() throws Exception {
        // Starring the opened playlist makes it the autoload entry.
        openServed(new MainActivity[1]).findViewById(R.id.favorite).performClick();
        assertNotNull(DBHelper.getFavorites().getAutoload());

        // The next launch opens the playlist by itself, so its body is queued again for the second
        // download.
        server.enqueue(new MockResponse().setBody(M3U));
        final View reopened = page(launch(), ChannelsFragment.class);
        waitFor(() -> rows(reopened).equals(CHANNELS));
        reopened.findViewById(R.id.favorite).performClick();
        assertNull(DBHelper.getFavorites().getAutoload());
        // With the star cleared, a new launch opens no channels page, and page returns null for
        // it.
        assertNull(page(launch(), ChannelsFragment.class));
    }
}
