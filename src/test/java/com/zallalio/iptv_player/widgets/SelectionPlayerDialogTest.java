/*
 * Robolectric tests open a playlist of temporary channels and check the two ways a channel reaches
 * an outside player: a tap on a channel card, which uses the default player picked in the drawer
 * header, and the fab2 button of the long-press menu. The first test registers one extra VIEW
 * handler with the shadow package manager and picks it in the drawer's player dialog. It then
 * checks the intents the app starts. The second test keeps a saved player position while an rtsp
 * address has no handler, and expects a toast and no started activity both ways. The openPlaylist,
 * card, list and longPress helpers come from VideoActivityTest.
 */
package com.zallalio.iptv_player.widgets;

import static com.zallalio.iptv_player.ui.VideoActivityTest.card;
import static com.zallalio.iptv_player.ui.VideoActivityTest.list;
import static com.zallalio.iptv_player.ui.VideoActivityTest.longPress;
import static com.zallalio.iptv_player.ui.VideoActivityTest.openPlaylist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.ui.fragments.ChannelsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** External players: "open with" and the default player chosen in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SelectionPlayerDialogTest {

    /**
     * Two channel addresses: the first test taps A and long-presses B, so each started intent can
     * be told apart by its data string.
     */
    private static final String A = "http://tv.test/a.ts", B = "http://tv.test/b.ts";
    /**
     * Gives openPlaylist a fresh folder for the playlist file in each test and removes it
     * afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openWithAndTheDefaultPlayerChosenInTheDrawerOpenTheChannelInThatPlayer() throws Exception {
        ResolveInfo other = new ResolveInfo();
        other.nonLocalizedLabel = "Other player";
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.player";
        other.activityInfo.name = "com.example.player.PlayActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://test.m3u"), "video/*"), other);
        ChannelsFragment channels = openPlaylist(tmp, A, B);

        NavigationView drawer = channels.getActivity().findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.rootDefaultPlayer).performClick();
        // The dialog opened by the click is the latest one shown. Only its first row is fixed, as
        // the built-in player, so the loop below searches from row 1 for the registered label.
        ListView players = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Built-in player", players.getAdapter().getItem(0));
        int pick = 1;
        while (!"Other player".equals(players.getAdapter().getItem(pick))) pick++;
        shadowOf(players).performItemClick(pick);
        // After the pick, the drawer header shows the chosen player's label.
        assertEquals("Other player", ((TextView) drawer.getHeaderView(0).findViewById(R.id.default_player)).getText().toString());

        // A tap goes to the default player, so the intent names its package and carries A.
        card(list(channels), 0).performClick();
        assertView(shadowOf(app).getNextStartedActivity(), "com.example.player", A);

        // Open with sets no package on the intent, which leaves the choice of player to the
        // system.
        longPress(channels, 1).findViewById(R.id.fab2).performClick();
        assertView(shadowOf(app).getNextStartedActivity(), null, B);
    }

    @Test
    public void withoutAPlayerForTheChannelBothWaysSayCouldNotOpen() throws Exception {
        iptvApp.get().setPositionPlayer(5); // a player since uninstalled
        ChannelsFragment channels = openPlaylist(tmp, "rtsp://tv.test/a");
        // With this set, starting an activity that no registered component can handle fails
        // instead of being recorded, so the app's failure path and its toast are what get tested.
        shadowOf(app).checkActivities(true);

        card(list(channels), 0).performClick();
        assertEquals("Could not open", ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the next assertion can only pass on a toast raised by the
        // fab2 path.
        ShadowToast.reset();
        longPress(channels, 0).findViewById(R.id.fab2).performClick();
        assertEquals("Could not open", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A null pkg expects an intent with no explicit package.
     */
    private static void assertView(Intent intent, String pkg, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals(url, intent.getDataString());
        assertEquals(pkg, intent.getPackage());
    }
}
