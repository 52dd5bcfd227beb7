/*
 * Stand-in for LibVLC's Media (org.videolan.libvlc): written for this project, not the real
 * library. A media is a location (Uri) with a reference count; it sends no events of its own
 * (the MediaPlayer stand-in sends the player's).
 */
package org.videolan.libvlc;

import android.net.Uri;

/** A playable location. Starts with one reference; the player takes its own while it holds it. */
public class Media {

    /** Playback states a player goes through. */
    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int Ended = 5;
        public static final int Error = 6;
    }

    /** An event of a media; the stand-in sends none. */
    public static class Event {
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /**
     * A video track's picture geometry, as a decoder reports it. The stand-in decodes no video, so
     * none is ever made (MediaPlayer.getCurrentVideoTrack returns null).
     */
    public static class VideoTrack {
        /** How the picture is stored relative to how it is shown. */
        public static final class Orientation {
            public static final int RightTop = 1;
            public static final int LeftBottom = 2;
        }

        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation;
    }

    private final Uri uri;
    private int references = 1;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || uri == null) {
            throw new IllegalArgumentException("LibVLC and Uri are required");
        }
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Listener for media events; the stand-in sends none, so there is nothing to keep. */
    public void setEventListener(EventListener listener) {
    }

    /** Takes one more reference. */
    public synchronized void retain() {
        if (references <= 0) {
            throw new IllegalStateException("Media already released");
        }
        references++;
    }

    /** Drops one reference; the last one frees the media. */
    public synchronized void release() {
        if (references > 0) {
            references--;
        }
    }
}
