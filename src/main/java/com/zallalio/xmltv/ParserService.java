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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the programme guide from the XMLTV file at the start intent's "url" (gzipped or plain) into
 * iptvApp.TvList, off the main thread. While loads are pending iptvApp.isDownloadTVprogram is true.
 * When the newest requested load ends it records success or failure (setErrorLoad), the time in
 * timeWork, and sends the local broadcast "epg_view"; a newer start cancels an older load.
 */
public class ParserService extends Service {

    private static final String ACTION_EPG_VIEW = "epg_view";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Start id of the newest request; only its result is kept. */
    private volatile int latestStartId;
    /** The running download, cancelled when a newer request arrives. */
    private volatile Call currentCall;
    /** Requests not yet finished (main thread only). */
    private int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent != null ? intent.getStringExtra("url") : null;
        latestStartId = startId;
        pending++;
        iptvApp.get().isDownloadTVprogram = true;
        Call running = currentCall;
        if (running != null) running.cancel();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XmlTvParser.TvListing listing = null;
                if (startId == latestStartId) {
                    try {
                        listing = load(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final XmlTvParser.TvListing result = listing;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(startId, result);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /** Downloads and parses the guide; throws on any failure or when it holds no data. */
    private XmlTvParser.TvListing load(String url) throws Exception {
        if (url == null || url.isEmpty()) throw new IOException("No guide url");
        Call call = NetworkClient.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        currentCall = call;
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream input = new BufferedInputStream(response.body().byteStream());
            // A .gz file is served as binary: recognise it by the gzip magic bytes 1f 8b.
            input.mark(2);
            int b1 = input.read(), b2 = input.read();
            input.reset();
            if (b1 == 0x1f && b2 == 0x8b) input = new GZIPInputStream(input);
            XmlTvParser.TvListing listing = XmlTvParser.parse(input);
            if (listing.channels.isEmpty() && listing.programs.isEmpty()) {
                throw new IOException("The guide holds no channels");
            }
            return listing;
        } finally {
            currentCall = null;
        }
    }

    /** Main thread: records the newest request's result and stops once nothing is pending. */
    private void finish(int startId, XmlTvParser.TvListing listing) {
        pending--;
        iptvApp app = iptvApp.get();
        if (startId == latestStartId) {
            if (listing != null) app.TvList = listing;
            app.setErrorLoad(listing == null);
            app.timeWork = System.currentTimeMillis();
        }
        app.isDownloadTVprogram = pending > 0;
        if (startId == latestStartId) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_EPG_VIEW));
        }
        if (pending == 0) stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
