/*
 * Stand-in for LibVLC's Media (org.videolan.libvlc): written for this project, not the real
 * library. A media is a location (Uri) with a reference count; the MediaPlayer stand-in tells it
 * its playback state, which it reports to its own listener on the main thread.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** A playable location. Starts with one reference; the player takes its own while it holds it. */
public class Media {

    /** Playback states a media goes through. */
    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int Ended = 5;
        public static final int Error = 6;
    }

    /** An event of a media. */
    public static class Event {
        /** The media's playback state changed; see {@link #getMediaState()}. */
        public static final int StateChanged = 0;

        public final int type;
        private final int mediaState;

        Event(int type, int mediaState) {
            this.type = type;
            this.mediaState = mediaState;
        }

        /** One of {@link State}'s values. */
        public int getMediaState() {
            return mediaState;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** A video track's picture geometry, as a decoder reports it. */
    public static class VideoTrack {
        /** How the picture is stored relative to how it is shown. */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int RightTop = 1;
            public static final int LeftBottom = 2;
        }

        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    private final Uri uri;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private int references = 1;
    private int state = State.NothingSpecial;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || uri == null) {
            throw new IllegalArgumentException("LibVLC and Uri are required");
        }
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Listener for state changes; null removes it, and events not yet delivered are dropped. */
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Takes one more reference. */
    public synchronized void retain() {
        if (references <= 0) {
            throw new IllegalStateException("Media already released");
        }
        references++;
    }

    /** Drops one reference; the last one frees the media and its listener. */
    public synchronized void release() {
        if (references <= 0) {
            return;
        }
        references--;
        if (references == 0) {
            listener = null;
        }
    }

    /** Called by the player: records the state and tells the listener on the main thread. */
    void setState(final int newState) {
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
        }
        final EventListener target = listener;
        if (target == null) {
            return;
        }
        final Event event = new Event(Event.StateChanged, newState);
        mainHandler.post(() -> {
            if (listener == target) {
                target.onEvent(event);
            }
        });
    }
}
