/*
 * Checks favourites end to end under Robolectric: a channel list opened from a temporary playlist
 * holding two stream URLs, the star button in each list's long-press menu, the favourites store
 * reached through DBHelper, and the rows on the favourites tab. The first test adds from the
 * channel list and removes from the tab. The second removes from the channel list, then writes a
 * favourite straight to the store and shows the tab picks it up after a pause and resume. Both
 * tests go through longPressFavourite, which returns the star's label so a test can tell whether
 * the menu offered adding or removing.
 */
package com.zallalio.iptv_player.ui.fragments;

import static com.zallalio.iptv_player.ui.VideoActivityTest.card;
import static com.zallalio.iptv_player.ui.VideoActivityTest.find;
import static com.zallalio.iptv_player.ui.VideoActivityTest.launcher;
import static com.zallalio.iptv_player.ui.VideoActivityTest.list;
import static com.zallalio.iptv_player.ui.VideoActivityTest.longPress;
import static com.zallalio.iptv_player.ui.VideoActivityTest.openPlaylist;
import static com.zallalio.iptv_player.ui.VideoActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: added and removed from a channel's long-press menu, listed on the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePageFragmentTest {

    /**
     * Row 0 of the opened list is A and row 1 is B, as the isFavorite checks below confirm.
     */
    private static final String A = "http://tv.test/a.ts", B = "http://tv.test/b.ts";
    /**
     * A fresh folder per test, passed to openPlaylist to hold the playlist file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void channelMenuAddsToTheTabAtOnceAndTheTabsMenuRemoves() throws Exception {
        ChannelsFragment channels = openPlaylist(tmp, A, B);
        FavoritePageFragment favourites = find((MainActivity) channels.getActivity(), FavoritePageFragment.class);

        // B is not yet a favourite, so the star offers adding, and the tab shows the new row
        // without any pause or resume.
        assertEquals("Add to favourites", longPressFavourite(channels, 1));
        assertTrue(DBHelper.getFavorites().isFavorite(B));
        assertEquals(1, list(favourites).getAdapter().getItemCount());

        // The tab's own menu at row 0 toggles the same star, which drops B from both the tab and
        // the store.
        longPressFavourite(favourites, 0);
        assertEquals(0, list(favourites).getAdapter().getItemCount());
        assertFalse(DBHelper.getFavorites().isFavorite(B));
    }

    @Test
    public void channelMenuRemovesAFavouriteAndTheTabReloadsOnResume() throws Exception {
        ChannelsFragment channels = openPlaylist(tmp, A, B);
        FavoritePageFragment favourites = find((MainActivity) channels.getActivity(), FavoritePageFragment.class);
        // Makes A a favourite first, so the next long-press on the same row offers removal.
        longPressFavourite(channels, 0);

        assertEquals("Remove from favourites", longPressFavourite(channels, 0));
        assertFalse(DBHelper.getFavorites().isFavorite(A));
        // The tab still shows its earlier row here, because it is only brought up to date by the
        // resume further down.
        assertEquals("a removal is not announced as an addition", 1, list(favourites).getAdapter().getItemCount());

        // Written directly to the store without any menu, so only the reload on resume can make
        // the tab show it.
        DBHelper.getFavorites().insert(new Channel("Star", 0, B, null, true, 0));
        launcher.pause().resume();
        assertEquals(1, list(favourites).getAdapter().getItemCount());
        assertEquals("Star", ((TextView) card(list(favourites), 0).findViewById(R.id.text)).getText().toString());
        // A favourite has no playlist number, so the player's drawer shows it unnumbered too.
        ListView drawer = play(favourites, 0).findViewById(R.id.left_drawer);
        // The drawer row's text is the bare name "Star", with no number in front of it.
        assertEquals("Star", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.text)).getText().toString());
    }

    /** Long-presses the item and taps the menu's star, returning the label the star showed. */
    private static String longPressFavourite(Fragment page, int position) {
        FloatingActionButton star = longPress(page, position).findViewById(R.id.fab1);
        String label = star.getLabelText();
        // The label is read before the click, so it is the choice the menu offered when the user
        // tapped.
        star.performClick();
        return label;
    }
}
