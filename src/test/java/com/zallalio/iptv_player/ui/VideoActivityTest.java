/*
 * Drives the built-in player end to end. Each test writes an M3U playlist into a temporary folder,
 * stores it as a source and opens it from the launcher. It then taps a channel and builds the
 * player from the intent that tap recorded, binding PlaybackService by hand. The tests act through
 * clicks and synthetic touch gestures and check views, toasts, favourites, volume, brightness and
 * the wake lock. The static helpers and controllers are public for reuse by other tests;
 * openPlaylist must run before play, because play taps a card of the fragment openPlaylist
 * returns.
 */
package com.zallalio.iptv_player.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.service.PlaybackService;
import com.zallalio.iptv_player.ui.fragments.ChannelsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The built-in player, opened by tapping a channel of a playlist opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Each test gets a fresh folder; openPlaylist always names its file list.m3u, so calling it
     * twice with the same folder would throw on the existing name.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * As a rule the server is started before each test and shut down after it; only the first test
     * queues a response on it.
     */
    @Rule public MockWebServer server = new MockWebServer();

    @Test
    public void playerShowsLoadingPausesSwitchesResizesStarsAndLeaves() throws Exception {
        // The half-second header delay keeps Ch2 loading long enough for its spinner to be seen
        // right after switching.
        server.enqueue(new MockResponse().setBody("ts").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        // Ch1 and Ch3 are local two-byte files, and only Ch2 goes through the mock server, so Ch2
        // is the channel whose loading is slowed.
        String one = stream("one.ts"), two = server.url("/two.ts").toString(), three = stream("three.ts");
        VideoActivity player = play(openPlaylist(tmp, one, two, three), 0);
        View pb = player.findViewById(R.id.progressBar);
        ImageButton play = player.findViewById(R.id.bt_play), next = player.findViewById(R.id.bt_next);
        until(() -> pb.getVisibility() == View.GONE);
        assertEquals("Ch1", text(player, R.id.title));
        // Ch1 has no channel before it, so prev starts disabled; after the switch to Ch2 it
        // becomes enabled.
        assertFalse(player.findViewById(R.id.bt_prev).isEnabled());

        // The first press pauses, showing the play icon and the ad; the second press resumes,
        // bringing back the pause icon and hiding the ad.
        play.performClick();
        assertEquals(R.drawable.ic_button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, player.findViewById(R.id.adView).getVisibility());
        play.performClick();
        assertEquals(R.drawable.ic_button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());

        next.performClick();
        // Idling runs whatever the click posted to the main looper before the spinner and title
        // are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals("Ch2", text(player, R.id.title));
        until(() -> pb.getVisibility() == View.GONE);
        assertTrue(player.findViewById(R.id.bt_prev).isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        next.performClick();
        assertEquals("Ch3", text(player, R.id.title));
        // Ch3 is the last entry, so next is disabled there, just as prev was on Ch1.
        assertFalse(next.isEnabled());

        // Six presses from the player's starting mode must toast these names in exactly this
        // order.
        String[] sizes = {"Fit screen", "Fill", "16:9", "4:3", "Original", "Best fit"};
        for (String size : sizes) {
            player.findViewById(R.id.bt_resize).performClick();
            assertEquals(size, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        }

        until(() -> pb.getVisibility() == View.GONE);
        player.findViewById(R.id.favorite).performClick();
        // The favourite is looked up by the stream's path, so two presses of the star add and then
        // remove the same entry.
        assertTrue(DBHelper.getFavorites().isFavorite(three));
        player.findViewById(R.id.favorite).performClick();
        assertFalse(DBHelper.getFavorites().isFavorite(three));

        // Row 0 of the left drawer jumps straight back to Ch1 without stepping back through prev.
        shadowOf((ListView) player.findViewById(R.id.left_drawer)).performItemClick(0);
        assertEquals("Ch1", text(player, R.id.title));
        until(() -> pb.getVisibility() == View.GONE);
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void streamThatCannotOpenHidesTheVideoWithErrorToast() throws Exception {
        // This path names a file never created in the temporary folder, so the stream cannot open.
        VideoActivity player = play(openPlaylist(tmp, new File(tmp.getRoot(), "gone.ts").getPath()), 0);
        // The failure shows up as the surface turning invisible; after that the error toast and
        // the hidden spinner are checked.
        until(() -> player.findViewById(R.id.surface).getVisibility() == View.INVISIBLE);
        assertEquals("Playback error", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void verticalMovesSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        VideoActivity player = play(openPlaylist(tmp, stream("one.ts")), 0);
        View video = player.findViewById(R.id.frame_video);
        // Drag lengths are measured against the screen width; a move of w/5 is the unit the
        // expected volume and brightness steps rest on.
        int w = player.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = player.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        drag(video, w - 10, 300, w - 70, 200);  // too slanted: nothing
        drag(video, w - 10, 300, w - 10, 290);  // under 5% of the screen: nothing
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A rise of w/5 on the right edge adds a fifth of the volume range: with a max of 15 and a
        // start of 5, the volume becomes 5 + 3 = 8 and the label shows 8 * 100 / 15 = 53% by
        // integer division.
        drag(video, w - 10, 300, w - 10, 300 - w / 5);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(before + max / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((before + max / 5) * 100 / max + "%", text(player, R.id.scale));

        // Mode 0 is manual; a stored level of 51 out of 255 is 0.2 of full brightness, and the w/5
        // rise on the left edge is expected to bring the window to 0.4, shown as 40%.
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        drag(video, 10, 300, 10, 300 - w / 5);
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("40%", text(player, R.id.scale));
    }

    @Test
    public void leavingThePlayerReleasesTheWakeLockAndGivesBackAutomaticBrightness() throws Exception {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // Automatic mode is stored before the player opens, so the test can see a brightness drag
        // switch it to manual and the player's destruction restore it.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 128);
        VideoActivity player = play(openPlaylist(tmp, stream("one.ts")), 0);
        until(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // getLatestWakeLock returns the last lock created through PowerManager in this test.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        drag(player.findViewById(R.id.frame_video), 10, 300, 10, 100);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));

        // The lock is checked right after pause, so it has to be released by then; the brightness
        // mode is checked only once the screen is destroyed.
        videoScreen.pause();
        assertFalse(lock.isHeld());
        videoScreen.stop().destroy();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    // --- shared with the other player and favourites tests ---

    /** The launcher openPlaylist started, and the player play started, to drive their lifecycles. */
    public static ActivityController<MainActivity> launcher;
    /**
     * Static, so every play call overwrites it and it refers only to the latest player.
     */
    public static ActivityController<VideoActivity> videoScreen;

    /** Opens an M3U file source (channels Ch1..ChN at the given locations) from the launcher. */
    public static ChannelsFragment openPlaylist(TemporaryFolder tmp, String... urls) throws Exception {
        // Each entry gets duration -1 and the name Ch followed by its 1-based index, so urls[0]
        // becomes Ch1 and urls[2] becomes Ch3.
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < urls.length; i++)
            m3u.append("#EXTINF:-1,Ch").append(i + 1).append('\n').append(urls[i]).append('\n');
        File list = tmp.newFile("list.m3u");
        Files.write(list.toPath(), m3u.toString().getBytes());
        // Stored before the launcher is built, so the source already exists when the playlists tab
        // loads and is expected at card position 0.
        DBHelper.getPlaylist().insert("1", "list", list.getPath(), false);
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        card((RecyclerView) main.findViewById(R.id.rv_items), 0).performClick();
        // Idling lets the fragment change started by the tap commit, so find can see the
        // ChannelsFragment.
        shadowOf(getMainLooper()).idle();
        ChannelsFragment channels = find(main, ChannelsFragment.class);
        // The channels fill in later, so this polls until the list holds one row per URL.
        until(() -> list(channels).getAdapter().getItemCount() == urls.length);
        return channels;
    }

    /** Taps the channel and starts the player the tap asked for, its service bound as Android does. */
    public static VideoActivity play(Fragment channels, int position) {
        card(list(channels), position).performClick();
        Intent intent = shadowOf(channels.getActivity()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Robolectric performs no real binding; this registers the binder the service returns, so
        // the player's bind request connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(intent));
        videoScreen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Idling runs the service connection callback and other posted start-up work before the
        // player is handed back.
        shadowOf(getMainLooper()).idle();
        return videoScreen.get();
    }

    /** Long-presses the channel and opens the menu that appears, as the user does before tapping its buttons. */
    public static View longPress(Fragment page, int position) {
        card(list(page), position).performLongClick();
        ((FloatingActionMenu) page.getView().findViewById(R.id.menu)).open(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page.getView();
    }

    public static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv_items);
    }

    /**
     * Idles first so pending layout has bound the view holders; findViewHolderForAdapterPosition
     * returns null for a position not laid out, which would throw here.
     */
    public static View card(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView);
    }

    /**
     * Returns the first attached fragment of the type; a missing page fails with an assertion
     * naming the type instead of returning null.
     */
    public static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each round
     * so work posted from other threads runs; the final assert fails the test if the condition
     * never holds.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String stream(String name) throws Exception {
        File file = tmp.newFile(name);
        // Two bytes are written so the file exists and is not empty; its path then serves as the
        // channel location.
        Files.write(file.toPath(), "ts".getBytes());
        return file.getPath();
    }

    private static String text(VideoActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * All three events share one timestamp, and only one move lies between down and up, so a
     * gesture is judged by its start and end points alone; equal points make a tap.
     */
    static void drag(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
