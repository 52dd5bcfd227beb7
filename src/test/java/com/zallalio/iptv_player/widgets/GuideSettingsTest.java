/*
 * Tests the guide controls in MainActivity's drawer: choosing a guide country, shifting guide
 * times, switching the guide off and on, and switching channel numbering off and on. Settings are
 * read back from iptvApp, and guide loading shows up as ParserService starts recorded by
 * Robolectric. The time-shift test parses an XMLTV snippet straight into app.TvList and checks
 * Utils.getEpgInfo before and after the shift.
 */
package com.zallalio.iptv_player.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.EpgInfo;
import com.zallalio.iptv_player.ui.MainActivity;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.xmltv.ParserService;
import com.zallalio.xmltv.XmlTvParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The guide's settings and the numbering switch in the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class GuideSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final iptvApp app = iptvApp.get();
    private MainActivity activity;

    /**
     * Builds the launcher, then drains every recorded service start, such as a guide load at
     * startup, so each test sees only the starts its own clicks cause.
     */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** Clicks a drawer row; ButterKnife takes the next click only after the main looper ran. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        // Half a second of virtual time lets delayed posts from loading and list updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void choosingACountryStoresItAndLoadsItsGuide() {
        launch();
        click(R.id.epg_source);
        // The dialog row index equals the country's index in Utils.name_tv_source().
        int uk = Arrays.asList(Utils.name_tv_source()).indexOf("United Kingdom");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, uk, uk);

        assertEquals(uk, app.getPositionProgram());
        assertEquals("United Kingdom", ((TextView) activity.findViewById(R.id.tv_source)).getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ParserService.class.getName(), started.getComponent().getClassName());
        // The guide URL ends with the country's code followed by /guide.xml.gz.
        assertTrue(started.getStringExtra("url").endsWith("/GB/guide.xml.gz"));
    }

    @Test
    public void timeShiftMovesTheGuideTimes() throws Exception {
        launch();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss"); // XMLTV without a zone: UTC
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The show runs for two hours from three hours ago, so without a shift nothing is on air
        // now and the name is null.
        long start = System.currentTimeMillis() - 3 * 3600000; // ended an hour ago
        app.TvList = XmlTvParser.parse(new ByteArrayInputStream(("<tv><programme start=\"" + f.format(new Date(start))
                + "\" stop=\"" + f.format(new Date(start + 7200000)) + "\" channel=\"c\"><title>Show</title>"
                + "</programme></tv>").getBytes("UTF-8")));
        assertNull(Utils.getEpgInfo(activity, "c").getName());

        click(R.id.epg_source);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeShift).performClick();
        // The setting is stored as the picker's value, not as a number of hours, as the assert
        // after accept shows.
        Dialog shift = ShadowDialog.getLatestDialog();
        ((NumberPicker) shift.findViewById(R.id.picker)).setValue(14); // "2" hours
        shift.findViewById(R.id.button_accept).performClick();

        assertEquals(14, app.getPositionTimeShift());
        EpgInfo info = Utils.getEpgInfo(activity, "c");
        // With the shift applied the show counts as current, so it is found.
        assertEquals("Show", info.getName());
        f.applyPattern("HH:mm");
        f.setTimeZone(TimeZone.getDefault()); // shown on the device's clock
        // The time shown is the show's end in HH:mm on the device's own clock.
        assertEquals(f.format(new Date(start + 7200000)), info.getTime());
        // getMax is the show's length in seconds: 7200000 ms / 1000 = 7200.
        assertEquals(7200, info.getMax());
    }

    @Test
    public void disablingTheGuideGreysItsSourceAndStopsLoading() {
        launch();
        View source = activity.findViewById(R.id.epg_source);
        CheckBox box = activity.findViewById(R.id.checkBoxDisableEPG);
        click(R.id.disableEPG);
        // The setting, the checkbox and the source row all have to be off together.
        assertFalse(app.isEnableEPG() || box.isChecked() || source.isEnabled());
        // The disabled source row is greyed to about 30% alpha.
        assertEquals(0.3f, source.getAlpha(), 0.01f);
        assertNull(shadowOf(app).getNextStartedService());
        // A fresh start with the guide disabled still starts no parser.
        Robolectric.buildActivity(MainActivity.class).setup(); // the next start loads nothing either
        assertNull(shadowOf(app).getNextStartedService());

        click(R.id.disableEPG);
        assertTrue(app.isEnableEPG() && box.isChecked() && source.isEnabled());
        assertEquals(1f, source.getAlpha(), 0.01f);
        // Enabling the guide again starts a guide load at once.
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("/guide.xml.gz"));
    }

    @Test
    public void numberingSwitchRenamesTheOpenChannelList() throws Exception {
        File m3u = folder.newFile("list.m3u");
        Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,First\nhttp://h/1\n#EXTINF:-1,Second\nhttp://h/2\n".getBytes());
        app.db.getPlaylist().insert("", "Mine", m3u.getPath(), false);
        launch();
        settle();
        RecyclerView sources = activity.findViewById(R.id.rv_items);
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        settle();
        // frame2 holds the channel list, whose rv_items id is the same as the source list's.
        RecyclerView channels = activity.findViewById(R.id.frame2).findViewById(R.id.rv_items);
        // Rows bind after background parsing, so the test polls until both are laid out.
        for (int i = 0; i < 100 && channels.getChildCount() < 2; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("1. First", name(channels, 0));

        click(R.id.numericChannel);
        settle();
        // The drawer checkbox follows the numbering setting.
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_numeric_channels)).isChecked());
        assertEquals("First", name(channels, 0));
        assertEquals("Second", name(channels, 1));

        click(R.id.numericChannel);
        settle();
        // Switching back on numbers the rows again at once, without reopening the list.
        assertEquals("2. Second", name(channels, 1));
    }

    private static String name(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text)).getText().toString();
    }
}
