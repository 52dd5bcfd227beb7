/*
 * Launches the main screen through Robolectric's full lifecycle and checks what it shows first: a
 * two-page pager titled Playlists and Favourites, the drawer's player and guide settings, and the
 * ad view. It also checks that opening the screen asks ParserService to fetch a gzipped guide.
 */
package com.zallalio.iptv_player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.xmltv.ParserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTabsDrawerSettingsAndStartsTheGuide() {
        // setup() runs create, start and resume and makes the window visible, so the service start
        // checked below has to happen during that sequence.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Playlists", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Favourites", pager.getAdapter().getPageTitle(1).toString());

        TextView player = activity.findViewById(R.id.default_player);
        assertEquals(activity.getString(R.string.built_in), player.getText().toString());
        assertNotNull(activity.findViewById(R.id.checkBoxDisableEPG));
        // assertSame checks identity: the ad view in the layout must be the very object kept on
        // the application, not an equal copy.
        assertSame(activity.findViewById(R.id.adView), iptvApp.get().mAdView);

        // getNextStartedService takes the oldest start that has not yet been read, so the guide
        // request has to be the first service the launcher starts.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ParserService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("/guide.xml.gz"));
    }
}
