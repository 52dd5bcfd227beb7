/*
 * Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc): written for this project, not the real
 * library. It decodes nothing; it keeps the player's state and sends the events a real player
 * sends, on the main thread (a Handler on the main Looper): play() sends Opening, then, once the
 * media's location was checked off the main thread, Playing and a first TimeChanged when it can
 * be opened (Playing then EndReached when it opens but holds nothing) or EncounteredError when it
 * cannot; pause() sends Paused, stop() sends Stopped.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Plays one media at a time. Call it from the main thread, as the real one expects. */
public class MediaPlayer {

    /** A player event; {@link #type} is one of the constants below. */
    public static class Event {
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int PausableChanged = 7;
        /** The playback clock moved; a playing player keeps sending it. */
        public static final int TimeChanged = 8;

        public final int type;
        private final boolean pausable;

        Event(int type) {
            this(type, false);
        }

        Event(int type, boolean pausable) {
            this.type = type;
            this.pausable = pausable;
        }

        /** For PausableChanged: whether the media can now be paused. */
        public boolean getPausable() {
            return pausable;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final VideoOutput vout = new VideoOutput();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Media media;
    private EventListener listener;
    private int state = Media.State.NothingSpecial;
    /** Bumped by every open, stop, media change and release: a stale open check is dropped. */
    private int openGeneration;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        if (libVLC == null) {
            throw new IllegalArgumentException("LibVLC is required");
        }
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** Listener for player events; null removes it, and events not yet delivered are dropped. */
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the media to play (null clears it). A media being played is stopped first; the player
     * keeps its own reference to the new media and drops the one to the old.
     */
    public void setMedia(Media newMedia) {
        checkNotReleased();
        if (newMedia == media) {
            return;
        }
        if (newMedia != null) {
            newMedia.retain();
        }
        stop();
        if (media != null) {
            media.release();
        }
        media = newMedia;
        state = Media.State.NothingSpecial;
    }

    /** The current media with one more reference the caller must release, or null. */
    public Media getMedia() {
        if (media != null) {
            media.retain();
        }
        return media;
    }

    /**
     * Starts or resumes playback. From Paused it resumes at once (Playing); otherwise it opens
     * the media: Opening now, the outcome after the location is checked. Without a media it does
     * nothing.
     */
    public void play() {
        checkNotReleased();
        if (media == null || state == Media.State.Opening || state == Media.State.Playing) {
            return;
        }
        if (state == Media.State.Paused) {
            setState(Media.State.Playing);
            emit(new Event(Event.Playing));
            emit(new Event(Event.TimeChanged));
            return;
        }
        final int generation = ++openGeneration;
        setState(Media.State.Opening);
        emit(new Event(Event.Opening));
        Uri uri = media.getUri();
        libVLC.openSource(uri, result -> mainHandler.post(() -> {
            if (generation == openGeneration && !released) {
                opened(result);
            }
        }));
    }

    /** Runs on the main thread with the outcome of the open check. */
    private void opened(int result) {
        if (result == LibVLC.SOURCE_UNREADABLE) {
            setState(Media.State.Error);
            deliver(new Event(Event.EncounteredError));
            return;
        }
        deliver(new Event(Event.PausableChanged, true));
        if (state != Media.State.Opening) {
            return;
        }
        setState(Media.State.Playing);
        deliver(new Event(Event.Playing));
        // A location that opened but held nothing has been played through at once.
        if (result == LibVLC.SOURCE_EMPTY && state == Media.State.Playing) {
            setState(Media.State.Ended);
            deliver(new Event(Event.EndReached));
        } else {
            // Only this one TimeChanged is sent; LibVLC keeps sending TimeChanged while playback
            // advances.
            deliver(new Event(Event.TimeChanged));
        }
    }

    /** Pauses while playing (Paused); otherwise does nothing. */
    public void pause() {
        checkNotReleased();
        if (state == Media.State.Playing) {
            setState(Media.State.Paused);
            emit(new Event(Event.Paused));
        }
    }

    /** Stops opening or playback (Stopped) and drops a pending open check. */
    public void stop() {
        if (released) {
            return;
        }
        openGeneration++;
        if (state == Media.State.Opening || state == Media.State.Playing || state == Media.State.Paused) {
            setState(Media.State.Stopped);
            emit(new Event(Event.Stopped));
        }
    }

    /** True only while playing (not while opening or paused). */
    public boolean isPlaying() {
        return state == Media.State.Playing;
    }

    /** Forced aspect ratio such as "16:9"; the stand-in draws no picture to apply it to. */
    public void setAspectRatio(String aspect) {
    }

    /** Picture scale; the stand-in draws no picture to apply it to. */
    public void setScale(float scale) {
    }

    /** The playing video track's geometry; null, since the stand-in decodes no video. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /** Stops, drops the media and the listener, detaches the views; the player is then unusable. */
    public void release() {
        if (released) {
            return;
        }
        listener = null;
        stop();
        if (media != null) {
            media.release();
            media = null;
        }
        vout.detachViews();
        released = true;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("MediaPlayer released");
        }
    }

    private void setState(int newState) {
        state = newState;
    }

    /** Posts the event to the current listener; dropped if the listener changes before then. */
    private void emit(final Event event) {
        final EventListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(() -> {
            if (listener == target) {
                target.onEvent(event);
            }
        });
    }

    /** Delivers at once; for code already running on the main thread from a posted task. */
    private void deliver(Event event) {
        EventListener target = listener;
        if (target != null) {
            target.onEvent(event);
        }
    }
}
