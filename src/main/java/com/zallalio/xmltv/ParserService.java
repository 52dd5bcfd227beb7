package com.zallalio.xmltv;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zallalio.iptv_player.NetworkClient;
import com.zallalio.iptv_player.iptvApp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the programme guide from the XMLTV file at the start intent's "url" (gzipped or plain) into
 * iptvApp.TvList, off the main thread, one request after another. While loads are pending
 * iptvApp.isDownloadTVprogram is true. Each load records success or failure (setErrorLoad) and the
 * time in timeWork, and sends the local broadcast "epg_view".
 */
public class ParserService extends Service {

    private static final String ACTION_EPG_VIEW = "epg_view";

    /**
     * One thread, so loads run one after another and their finishes are posted in start order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests not yet finished (main thread only). */
    private int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent != null ? intent.getStringExtra("url") : null;
        // Counted before the task is queued, so an earlier request finishing cannot report the
        // download as done while this one waits.
        pending++;
        iptvApp.get().isDownloadTVprogram = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XmlTvParser.TvListing listing = null;
                try {
                    listing = load(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final XmlTvParser.TvListing result = listing;
                // Results are applied on the main thread, the only place pending and the app
                // fields are changed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(startId, result);
                    }
                });
            }
        });
        // A killed service is not restarted; the guide loads again only on a new start.
        return START_NOT_STICKY;
    }

    /** Downloads and parses the guide; throws on any failure. */
    private XmlTvParser.TvListing load(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = NetworkClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream input = new BufferedInputStream(response.body().byteStream());
            // A .gz file is served as binary: recognise it by the gzip magic bytes 1f 8b.
            input.mark(2);
            int b1 = input.read(), b2 = input.read();
            // Reset puts the two bytes back, so the parser or GZIPInputStream reads from the
            // start; an empty body reads -1 and is treated as plain.
            input.reset();
            if (b1 == 0x1f && b2 == 0x8b) input = new GZIPInputStream(input);
            return XmlTvParser.parse(input);
        }
    }

    /** Main thread: records the result and stops once nothing is pending. */
    private void finish(int startId, XmlTvParser.TvListing listing) {
        pending--;
        iptvApp app = iptvApp.get();
        // A failed load keeps the previous guide but still flags the error.
        if (listing != null) app.TvList = listing;
        app.setErrorLoad(listing == null);
        app.timeWork = System.currentTimeMillis();
        app.isDownloadTVprogram = pending > 0;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_EPG_VIEW));
        // stopSelf(startId) stops only if startId is the latest start, so earlier finishes leave
        // the service running.
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        // Interrupts a load that is still running.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
