/*
 * Robolectric tests start ParserService with a "url" extra pointing at a MockWebServer, which
 * serves gzip-compressed XMLTV. They wait while the app's isDownloadTVprogram flag stays set, then
 * check what the service leaves in the shared iptvApp: the parsed TvList, the error flag, the
 * count of "epg_view" local broadcasts and, on success, that the service stopped itself. Each test
 * starts the server and registers a counting receiver before it runs, and shuts the server down
 * afterwards.
 */
package com.zallalio.xmltv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zallalio.iptv_player.iptvApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class ParserServiceTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The app object whose TvList and flags the service writes and these tests read.
     */
    private final iptvApp app = iptvApp.get();
    /**
     * Counts "epg_view" broadcasts; it only grows while awaitLoaded idles the main looper, where
     * the receiver runs.
     */
    private int broadcasts;

    @Before
    public void setUp() throws Exception {
        server.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("epg_view"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A minimal guide with one channel, whose id is name + ".id", and one programme titled "Show"
     * on it.
     */
    private static String guide(String name) {
        return "<tv><channel id=\"" + name + ".id\"><display-name>" + name + "</display-name></channel>"
                + "<programme start=\"20240305200000 +0100\" channel=\"" + name + ".id\"><title>Show</title></programme></tv>";
    }

    private static MockResponse gzipped(String text) {
        try (Buffer buffer = new Buffer(); BufferedSink sink = Okio.buffer(new GzipSink(buffer))) {
            // Closing the gzip sink before the buffer becomes the body writes the gzip trailer;
            // without it the service would get a truncated stream.
            sink.writeUtf8(text).close();
            return new MockResponse().setBody(buffer);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the service as Android does. */
    private static ServiceController<ParserService> start(String url) {
        // Creates the service, then delivers a start command (flags 0, start id 1) as the system
        // would. Loading finishes after this returns, so callers poll with awaitLoaded.
        return Robolectric.buildService(ParserService.class, new Intent().putExtra("url", url)).create().startCommand(0, 1);
    }

    private void awaitLoaded() throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), and stops as soon as the download flag
        // is clear. Each round idles the main looper so that work posted there, including
        // broadcasts, runs.
        for (int i = 0; i < 100 && app.isDownloadTVprogram; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsTheGzippedGuideIntoTheApp() throws Exception {
        server.enqueue(gzipped(guide("One")));
        // Starts with the error flag raised, so the later assertion shows that a good load clears
        // it.
        app.setErrorLoad(true);

        ParserService service = start(server.url("/guide.xml.gz").toString()).get();
        awaitLoaded();

        assertEquals("One", app.TvList.channels.get(0).displayName);
        assertEquals("Show", app.TvList.programs.get(0).title);
        assertFalse(app.isErrorLoad() || app.isDownloadTVprogram);
        assertEquals(1, broadcasts);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failuresSetTheErrorFlagAndKeepTheGuide() throws Exception {
        // assertSame below proves that each failure keeps this exact listing object, not a copy or
        // a partial result.
        XmlTvParser.TvListing old = XmlTvParser.parse(new ByteArrayInputStream(guide("Old").getBytes("UTF-8")));
        app.TvList = old;
        // MockWebServer answers in queue order: the first start gets a truncated guide, the second
        // a 404. The third address points at a port this test does not serve.
        server.enqueue(gzipped("<tv><channel id="));              // broken file
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/guide.xml.gz").toString();
        String[] urls = {url, url, "http://127.0.0.1:1/guide.xml.gz"};

        for (int i = 0; i < urls.length; i++) {
            // Lowered before each attempt, so each failure must raise the flag itself.
            app.setErrorLoad(false);
            start(urls[i]);
            awaitLoaded();
            assertTrue(urls[i], app.isErrorLoad() && !app.isDownloadTVprogram);
            assertSame(old, app.TvList);
            // Every failed attempt still sends one broadcast, counted across the loop.
            assertEquals(i + 1, broadcasts);
        }
    }
}
