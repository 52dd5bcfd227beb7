/*
 * Checks casting to a UPnP renderer from four places: the channels toolbar, the channel and
 * favourites long-press menus, and the player's cast button. It also checks the device dialog on
 * its own. Before each test a BrowserUpnpService built by Robolectric is wired to bindService, and
 * one renderer, "Living Room TV", is announced on StandInNetwork; the after hook clears the
 * network. Picking the renderer connects iptvApp's castRoute and, when a channel was chosen,
 * starts CastService with the foreground action, and the chosen channel is read back from the app
 * bundle. CastService is then built from that intent, so the renderer's transport state and the
 * notification can be checked.
 */
package com.zallalio.iptv_player.widgets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.service.BrowserUpnpService;
import com.zallalio.iptv_player.service.CastService;
import com.zallalio.iptv_player.service.PlaybackService;
import com.zallalio.iptv_player.ui.MainActivity;
import com.zallalio.iptv_player.ui.VideoActivity;
import com.zallalio.iptv_player.ui.fragments.ChannelsFragment;
import com.zallalio.iptv_player.ui.fragments.FavoritePageFragment;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.standin.AVTransportService;
import org.fourthline.cling.standin.StandInNetwork;
import org.fourthline.cling.standin.StandInRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** The four places a user casts from, down to the renderer playing the channel. */
@RunWith(RobolectricTestRunner.class)
public class CastDialogTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private RemoteDevice tv;

    @Before
    public void networkWithOneRenderer() {
        // Created here so that any bindService call for BrowserUpnpService receives this
        // instance's binder.
        BrowserUpnpService upnp = Robolectric.buildService(BrowserUpnpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class), upnp.onBind(null));
        tv = StandInRenderer.create("Living Room TV");
        // Announced before each test, so pickRenderer's check for exactly one listed device holds
        // unless a test adds or removes devices.
        StandInNetwork.announce(tv);
    }

    @After
    public void clearNetwork() {
        // Clearing the announced devices keeps them from leaking into the next test's network.
        StandInNetwork.clear();
    }

    @Test
    public void toolbarConnectsThenLongPressCastPlaysTheChannelWithNotification() throws Exception {
        ChannelsFragment channels = openChannels();
        // The toolbar button opens the device dialog without choosing any channel.
        channels.getView().findViewById(R.id.cast).performClick();
        pickRenderer();
        assertTrue(iptvApp.get().castRoute.isConnected());
        ImageButton cast = channels.getView().findViewById(R.id.cast);
        assertEquals(R.drawable.ic_android_cast_connected, shadowOf(cast.getDrawable()).getCreatedFromResId());
        // Connecting from the toolbar starts no service, because no channel was chosen.
        assertNull(shadowOf(app).getNextStartedService());

        // Row 1 is "Two", whose URL the renderer must end up playing.
        longPressCast(channels, 1);
        // Robolectric only records started services, so the recorded intent is run here in a
        // service built for it.
        startCast(nextCastIntent());

        AVTransportService renderer = StandInRenderer.avTransport(tv);
        assertEquals("http://tv.test/two.ts", renderer.getCurrentURI());
        assertTrue(renderer.getCurrentURIMetaData().contains("<dc:title>Two</dc:title>"));
        assertEquals(AVTransportService.PLAYING, renderer.getTransportState());
        // Inflates the notification's custom content view to read its title.
        TextView title = notification().contentView.apply(app, null).findViewById(R.id.title);
        assertEquals("Two", title.getText().toString());
    }

    @Test
    public void longPressCastOpensTheDialogAndARefusedStopKeepsTheCast() throws Exception {
        ChannelsFragment channels = openChannels();
        longPressCast(channels, 0);
        pickRenderer();
        Intent intent = nextCastIntent();
        assertEquals("One", castChannel().getName());

        // From here on the renderer refuses commands, so starting the cast shows a toast that
        // reports the refused Stop.
        StandInRenderer.avTransport(tv).setRefusing(true);
        ServiceController<CastService> service = startCast(intent);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("the renderer refused Stop"));

        // A refused stop from the notification leaves the service running.
        notification().contentView.apply(app, null).findViewById(R.id.bt_stop).performClick();
        // The notification's stop click only records a new start; this delivers that intent with
        // start id 2, and the refused stop must not end the service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void favouritesMenuCastsTheFavourite() {
        // Stored before the launch, so the favourites tab shows it at row 0.
        DBHelper.getFavorites().insert(new Channel("Fav", 1, "http://tv.test/fav.ts", null, true, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        longPressCast(find(activity, FavoritePageFragment.class), 0);
        pickRenderer();
        nextCastIntent();
        assertEquals("Fav", castChannel().getName());
    }

    @Test
    public void playerCastButtonCastsThePlayingChannel() throws Exception {
        // Binding PlaybackService hands VideoActivity a created instance, so the player can start
        // under Robolectric.
        Intent play = new Intent(app, PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(play, new ComponentName(app, PlaybackService.class),
                Robolectric.buildService(PlaybackService.class).create().get().onBind(play));
        ArrayList<Channel> list = new ArrayList<>();
        list.add(new Channel("A", 1, tmp.newFile("a.ts").getPath(), null, false, 0));
        list.add(new Channel("B", 2, tmp.newFile("b.ts").getPath(), null, false, 0));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(VideoActivity.CHANNELS_LIST, list);
        // Position 1 selects B, and the cast must carry the channel the player has open.
        bundle.putInt(VideoActivity.POSITION, 1);
        iptvApp.get().setBundle(bundle);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        activity.findViewById(R.id.cast).performClick();
        pickRenderer();
        nextCastIntent();
        assertEquals("B", castChannel().getName());
    }

    @Test
    public void listFollowsTheNetworkAndCancelLeavesTheRouteUnset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built directly to test the dialog alone; the owner activity is set before show().
        CastDialog dialog = new CastDialog(activity, true);
        dialog.setOwnerActivity(activity);
        dialog.show();
        shadowOf(getMainLooper()).idle();
        ListView devices = dialog.findViewById(R.id.list);
        // Announcing while the dialog is open adds a row, and byebye removes the original one, so
        // the adapter follows the network as it changes.
        StandInNetwork.announce(StandInRenderer.create("Kitchen"));
        assertEquals(2, devices.getAdapter().getCount());
        StandInNetwork.byebye(tv);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Kitchen", devices.getAdapter().getItem(0).toString());

        // Cancelling must leave the route unconnected.
        dialog.findViewById(R.id.button_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(iptvApp.get().castRoute.isConnected());
    }

    /** The launcher with a three-channel M3U file source, opened from the playlists tab. */
    private ChannelsFragment openChannels() throws Exception {
        File m3u = tmp.newFile("tv.m3u");
        try (FileWriter w = new FileWriter(m3u)) {
            w.write("#EXTM3U\n#EXTINF:-1,One\nhttp://tv.test/one.ts\n#EXTINF:-1,Two\nhttp://tv.test/two.ts\n"
                    + "#EXTINF:-1,Three\nhttp://tv.test/three.ts\n");
        }
        // Stored as a file source, so opening it parses the local M3U file.
        DBHelper.getPlaylist().insert("1", "tv", m3u.getPath(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sources = activity.findViewById(R.id.rv_items);
        // Clicking the first source's card opens its channel list.
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        shadowOf(getMainLooper()).idle();
        ChannelsFragment channels = find(activity, ChannelsFragment.class);
        RecyclerView list = channels.getView().findViewById(R.id.rv_items);
        // Parsing finishes off the main thread, so the test polls for up to about five seconds
        // until all three rows are bound.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        return channels;
    }

    /**
     * Searches top-level fragments and one level of their child fragments, returning the fragment
     * itself; an AssertionError reports a page that is not shown.
     */
    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void longPressCast(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.rv_items);
        // Idling first makes sure the view holder at that position exists.
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performLongClick();
        // fab3 in the long-press menu is the cast action; it opens the device dialog with the
        // row's channel chosen.
        page.getView().findViewById(R.id.fab3).performClick();
    }

    /** The dialog lists the renderer; the user picks it. */
    private void pickRenderer() {
        shadowOf(getMainLooper()).idle();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Living Room TV", devices.getAdapter().getItem(0).toString());
        // Clears earlier service starts, so nextCastIntent sees only the start caused by this
        // pick.
        shadowOf(app).clearStartedServices();
        shadowOf(devices).performItemClick(0);
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextCastIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CastService.class.getName(), intent.getComponent().getClassName());
        assertEquals(CastService.STARTFOREGROUND_ACTION, intent.getAction());
        return intent;
    }

    private static Channel castChannel() {
        Bundle b = iptvApp.get().getBundle();
        // The cast channel is the entry in the bundle's list at the bundle's position.
        return b.<Channel>getParcelableArrayList(VideoActivity.CHANNELS_LIST).get(b.getInt(VideoActivity.POSITION));
    }

    private static ServiceController<CastService> startCast(Intent intent) {
        // Runs the start command with flags 0 and start id 1.
        ServiceController<CastService> service = Robolectric.buildService(CastService.class, intent).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    private Notification notification() {
        // Looks up the notification posted under CastService's foreground id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CastService.FOREGROUND_SERVICE);
    }
}
