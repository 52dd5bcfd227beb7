/*
 * Stand-in for LibVLC (org.videolan.libvlc): written for this project, not the real library.
 * The real engine is native code that cannot run on the JVM; this stand-in decodes nothing, so
 * engine options (such as "-vvv") have nothing to act on. It checks, off the main thread, whether
 * a media's location can be opened, which is what drives the MediaPlayer stand-in's events.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine instance players and media are made from. */
public class LibVLC {

    /** The location opened and gave at least one byte. */
    private static final int SOURCE_PLAYABLE = 0;
    /** The location opened but held nothing: it ends at once. */
    static final int SOURCE_EMPTY = 1;
    /** The location could not be opened. */
    static final int SOURCE_UNREADABLE = 2;

    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final ExecutorService opener = Executors.newCachedThreadPool(runnable -> {
        Thread t = new Thread(runnable, "LibVLC stand-in opener");
        t.setDaemon(true);
        return t;
    });

    /**
     * The options are ignored here, unlike LibVLC, which hands them to the native engine.
     */
    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Callback for {@link #openSource}; runs on the opener thread. */
    interface SourceCheck {
        void done(int result);
    }

    /** Checks the location off the calling thread and reports one of the SOURCE_ values. */
    void openSource(final Uri uri, final SourceCheck check) {
        opener.execute(() -> check.done(probe(uri)));
    }

    /**
     * Opens the location and reads its first byte: a readable local file (file:// or a plain
     * path), a content:// Uri, or an http(s) URL that answers with a 2xx status. Any other scheme
     * (rtsp, udp, ...) cannot be opened by the stand-in.
     */
    private int probe(Uri uri) {
        if (uri == null) {
            return SOURCE_UNREADABLE;
        }
        String scheme = uri.getScheme();
        try {
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                String path = uri.getPath();
                if (path == null) {
                    return SOURCE_UNREADABLE;
                }
                File file = new File(path);
                if (!file.isFile() || !file.canRead()) {
                    return SOURCE_UNREADABLE;
                }
                try (InputStream in = new FileInputStream(file)) {
                    return firstByte(in);
                }
            }
            if ("content".equalsIgnoreCase(scheme)) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    return in == null ? SOURCE_UNREADABLE : firstByte(in);
                }
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try {
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setInstanceFollowRedirects(true);
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        return SOURCE_UNREADABLE;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        return firstByte(in);
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException | RuntimeException e) {
            return SOURCE_UNREADABLE;
        }
        return SOURCE_UNREADABLE;
    }

    private static int firstByte(InputStream in) throws IOException {
        return in.read() < 0 ? SOURCE_EMPTY : SOURCE_PLAYABLE;
    }
}
