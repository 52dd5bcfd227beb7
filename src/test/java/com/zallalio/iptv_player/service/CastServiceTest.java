/*
 * Drives CastService through its notification the way a user would. Each test sets up the app
 * state, starts the service and taps the notification's buttons, whose pending intents become the
 * service's next start commands. After each step it checks the renderer's URI and transport state,
 * the notification's title and the play button's icon. A second test starts the service with no
 * cast route configured and expects it to stop itself.
 */
package com.zallalio.iptv_player.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.ui.VideoActivity;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.standin.AVTransportService;
import org.fourthline.cling.standin.StandInNetwork;
import org.fourthline.cling.standin.StandInRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

/** The cast notification's buttons, as the renderer and the notification see them. */
@RunWith(RobolectricTestRunner.class)
public class CastServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CastService> controller;

    /**
     * JUnit runs this after each test, also when the test fails.
     */
    @After
    public void clearNetwork() {
        StandInNetwork.clear();
    }

    @Test
    public void notificationButtonsSwitchToggleAndStop() {
        RemoteDevice tv = StandInRenderer.create("TV");
        // Binding BrowserUpnpService provides the control point that castRoute uses to reach the
        // renderer.
        AndroidUpnpService upnp = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        StandInNetwork.announce(tv);
        AVTransportService renderer = StandInRenderer.avTransport(tv);
        // The cast route is fully configured before CastService starts, because the service reads
        // it on its first start command.
        iptvApp.get().castRoute.setControlPoint(upnp.getControlPoint());
        iptvApp.get().castRoute.setService(renderer);
        iptvApp.get().castRoute.setConnected(true);
        ArrayList<Channel> channels = new ArrayList<>();
        // Two channels with the playlist position at 0; the test expects playback to begin on the
        // first.
        channels.add(new Channel("One", 1, "http://tv.test/1", null, false, 0));
        channels.add(new Channel("Two", 2, "http://tv.test/2", null, false, 0));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(VideoActivity.CHANNELS_LIST, channels);
        bundle.putInt(VideoActivity.POSITION, 0);
        iptvApp.get().setBundle(bundle);

        // The service is created and sent its first start command, with startId 1.
        controller = Robolectric.buildService(CastService.class, start()).create().startCommand(0, 1);
        // Runs the work posted to the main looper so the assertions see its results.
        shadowOf(getMainLooper()).idle();
        assertShown(renderer, "http://tv.test/1", AVTransportService.PLAYING, "One", R.drawable.ic_button_pause);

        // At the first channel, previous stays on "One"; it does not wrap to the last.
        press(R.id.bt_prev);
        assertShown(renderer, "http://tv.test/1", AVTransportService.PLAYING, "One", R.drawable.ic_button_pause);
        press(R.id.bt_next);
        // The second next, at the last channel, stays on "Two".
        press(R.id.bt_next);
        assertShown(renderer, "http://tv.test/2", AVTransportService.PLAYING, "Two", R.drawable.ic_button_pause);

        // Play toggles the state: it pauses and shows the play icon, and a second press resumes
        // and shows pause.
        press(R.id.bt_play);
        assertShown(renderer, "http://tv.test/2", AVTransportService.PAUSED_PLAYBACK, "Two", R.drawable.ic_button_play);
        press(R.id.bt_play);
        assertShown(renderer, "http://tv.test/2", AVTransportService.PLAYING, "Two", R.drawable.ic_button_pause);

        press(R.id.bt_stop);
        assertEquals(AVTransportService.STOPPED, renderer.getTransportState());
        // Stop both stops the renderer and ends the service through stopSelf.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void withoutACastRouteTheServiceStopsItself() {
        // No cast route is configured in this test before the service starts.
        CastService service = Robolectric.buildService(CastService.class, start()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Intent start() {
        return new Intent(app, CastService.class).setAction(CastService.STARTFOREGROUND_ACTION);
    }

    /** The user taps a button of the notification; its pending intent starts the service. */
    private void press(int button) {
        notificationView().findViewById(button).performClick();
        // Robolectric records the service start that the clicked pending intent made; it is
        // delivered to the same controller with startId 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
    }

    private View notificationView() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The big RemoteViews is inflated afresh on each call, so it shows the latest posted
        // notification.
        return shadowOf(nm).getNotification(CastService.FOREGROUND_SERVICE).bigContentView.apply(app, null);
    }

    private void assertShown(AVTransportService renderer, String uri, String state, String title, int playIcon) {
        assertEquals(uri, renderer.getCurrentURI());
        assertEquals(state, renderer.getTransportState());
        View big = notificationView();
        assertEquals(title, ((TextView) big.findViewById(R.id.title)).getText().toString());
        ImageButton play = big.findViewById(R.id.bt_play);
        // The icon is identified by the resource it was created from, not by comparing bitmaps.
        assertEquals(playIcon, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
