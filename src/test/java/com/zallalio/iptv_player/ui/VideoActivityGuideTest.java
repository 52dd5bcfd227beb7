package com.zallalio.iptv_player.ui;

import static com.zallalio.iptv_player.ui.fragments.ManagerPageFragmentTest.tile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.service.PlaybackService;
import com.zallalio.xmltv.XmlTvParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityGuideTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final iptvApp app = iptvApp.get();
    /** A minute ago, but not before midnight: the day tab of today must hold the programme on air. */
    private final long onAir = Math.max(System.currentTimeMillis() / 1000 * 1000 - 60000, today());

    /**
     * Midnight of the device's day in whole seconds, like onAir, because the guide's time format
     * carries no milliseconds.
     */
    private static long today() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE), 0, 0, 0);
        // set() leaves the current milliseconds in place; the division clears them.
        return day.getTimeInMillis() / 1000 * 1000;
    }
    private ActivityController<VideoActivity> player;

    @After
    public void tearDown() {
        player.pause().stop().destroy(); // ends the progress bar's thread
    }

    /** Guide channels out of order; "Alpha One" has shows 0, 1 (on air) and 2, and a week later show 4. */
    private void fillGuide() throws Exception {
        // Z writes the offset as +0545, the form the guide's start and stop attributes use.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        f.setTimeZone(TimeZone.getTimeZone("GMT+05:45")); // a guide in another zone than the device's
        StringBuilder xml = new StringBuilder("<tv><channel id=\"z\"><display-name>Zeta</display-name></channel>"
                + "<channel id=\"a\"><display-name>Alpha One</display-name></channel>"
                + "<channel id=\"m\"><display-name>mid</display-name></channel>");
        long week = 7 * 86400000L;
        // Show i runs from t[i] to t[i + 1]. Show 1 runs from onAir for 3600 s, skipping 3 leaves
        // a gap, and show 4 starts a week after onAir.
        long[] t = {onAir - 60000, onAir, onAir + 3600000, onAir + 7200000, onAir + week, onAir + week + 3600000};
        for (int i = 0; i < 5; i++) {
            if (i == 3) continue;
            xml.append(String.format("<programme start=\"%s\" stop=\"%s\" channel=\"a\"><title>Show %d</title>"
                    + "</programme>", f.format(new Date(t[i])), f.format(new Date(t[i + 1])), i));
        }
        // Stored before play(), so the guide is already there when the player opens.
        app.TvList = XmlTvParser.parse(new ByteArrayInputStream(xml.append("</tv>").toString().getBytes("UTF-8")));
    }

    /** Opens the player on one channel, as the channel list does, with PlaybackService bound. */
    private VideoActivity play(String name) throws Exception {
        // Robolectric does not run services itself; this binder is what the player's bindService
        // gets back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                Robolectric.buildService(PlaybackService.class).create().get().onBind(null));
        ArrayList<Channel> channels = new ArrayList<>();
        // The channel plays an empty temporary file; only its name has to match the guide.
        channels.add(new Channel(name, 1, folder.newFile().getPath(), "", false, 0));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(VideoActivity.CHANNELS_LIST, channels);
        bundle.putInt(VideoActivity.POSITION, 0);
        // Set before the activity is built, so the channel list is already in place when the
        // player is created.
        app.setBundle(bundle);
        player = Robolectric.buildActivity(VideoActivity.class).setup();
        settle();
        return player.get();
    }

    private static void settle() throws InterruptedException {
        // The sleep gives background threads time to post; the paused main looper then runs
        // everything due within 300 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Presses the guide button until the guide's channels are matched and it opens. */
    private View openGuide() throws Exception {
        // At most 50 presses of about 400 ms each; null is returned if the guide never opens.
        for (int i = 0; i < 50 && dialog("tv") == null; i++) {
            player.get().findViewById(R.id.bt_open_list).performClick();
            settle();
        }
        return dialog("tv");
    }

    private View dialog(String tag) {
        // "tv" is the guide view, "tv2" the detail dialog.
        DialogFragment dialog = (DialogFragment) player.get().getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The programme list of the day tab shown by the guide view. */
    private static ListView day(View guide) {
        ViewPager pager = guide.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView()
                .findViewById(R.id.listView);
    }

    /** The programme the list of the day tab shown by the guide view is scrolled to. */
    private static String onAir(View guide) {
        // The day list's selected item is the row it was scrolled to.
        return ((XmlTvParser.XmlTvProgram) day(guide).getSelectedItem()).title;
    }

    @Test
    public void titleLineAndDayTabsInLandscapeShowTheProgrammeOnAir() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        fillGuide();
        // Lower case on purpose: the guide calls it "Alpha One", so channels must match regardless
        // of case.
        VideoActivity activity = play("alpha one");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_epg).getVisibility());
        // Local time is used although the guide is written in GMT+05:45, so start times must be
        // converted to the device's zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(onAir)) + "  Show 1",
                ((TextView) activity.findViewById(R.id.titleEpg)).getText().toString());
        ProgressBar progress = activity.findViewById(R.id.progressBarEpg);
        // Show 1 lasts 3600 s, and the bar counts seconds.
        assertEquals(3600, progress.getMax());
        // Ten seconds of slack for the time the test takes.
        assertEquals((System.currentTimeMillis() - onAir) / 1000, progress.getProgress(), 10);

        View guide = openGuide();

        ListView channels = guide.findViewById(R.id.listViewChannels);
        // The played channel is the first row and is checked.
        assertEquals(0, channels.getCheckedItemPosition());
        assertEquals("Show 1", onAir(guide));

        // "All channels" swaps the list under the same adapter: the first row is the guide's own name.
        assertEquals("a", tile(channels.getAdapter().getView(0, null, channels)));
        guide.findViewById(R.id.checkAll).performClick();
        assertEquals("A", tile(channels.getAdapter().getView(0, null, channels)));

        // Recreated by the system, the guide view was given no lists: it closes and opens again.
        player.recreate();
        settle();
        // The recreated guide has been closed.
        assertNull(dialog("tv"));
        VideoActivityTest.drag(player.get().findViewById(R.id.frame_video), 10, 10, 10, 10); // a tap shows the controls
        assertNotNull(openGuide());
    }

    @Test
    public void portraitOpensTheDetailDialogAtTheProgrammeOnAir() throws Exception {
        RuntimeEnvironment.setQualifiers("+port");
        fillGuide();
        play("Alpha One");
        openGuide();

        // In portrait the guide opens the detail dialog, tagged "tv2".
        View detail = dialog("tv2");
        assertEquals("Alpha One", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Show 1", onAir(detail));
        // The guide goes on past a week: the tab of today's weekday holds today's shows alone.
        assertEquals(3, day(detail).getAdapter().getCount());
    }

    @Test
    public void channelTheGuideDoesNotKnowGivesTheToast() throws Exception {
        fillGuide();
        VideoActivity activity = play("Unknown");

        // No guide channel is named "Unknown", so the title line stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.view_epg).getVisibility());
        openGuide();
        assertEquals(activity.getString(R.string.channel_not_found), toast());
    }

    @Test
    public void withoutAGuideTheButtonTellsWhy() throws Exception {
        VideoActivity activity = play("Alpha One");
        View button = activity.findViewById(R.id.bt_open_list);
        while (shadowOf(app).getNextStartedService() != null) ;

        // While the guide is still loading, the button only says so.
        app.isDownloadTVprogram = true;
        button.performClick();
        assertEquals(activity.getString(R.string.tv_not_done), toast());

        // Not loading and none loaded: the toast says so and the country dialog follows.
        app.isDownloadTVprogram = false;
        button.performClick();
        assertEquals(activity.getString(R.string.error_load_tvprogram), toast());
        // Gives the country dialog time to appear after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog's closing animation ends
        // Row 3 is saved as the chosen entry and starts a new guide download.
        assertEquals(3, app.getPositionProgram());
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("/AT/guide.xml.gz"));

        app.setDisableEPG(false);
        button.performClick();
        assertEquals(activity.getString(R.string.disabled), toast());
    }
}
