/*
 * Part of the LibVLC stand-in (org.videolan.libvlc): written for this project, not the real
 * library. The IVLCVout a MediaPlayer stand-in hands out.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the video view and tells the callbacks when it is attached and detached. */
class VideoOutput implements IVLCVout {

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private SurfaceView videoView;
    private boolean attached;

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        if (attached) {
            throw new IllegalStateException("views are attached; detach them first");
        }
        videoView = videoSurfaceView;
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        if (videoView == null) {
            throw new IllegalStateException("no video view set");
        }
        if (attached) {
            throw new IllegalStateException("views already attached");
        }
        // The stand-in decodes no pictures, so the listener is never told of a video size.
        attached = true;
        // Callbacks fire at once, even before the view's surface exists; LibVLC waits for the
        // surface to be created.
        for (Callback callback : callbacks) {
            callback.onSurfacesCreated(this);
        }
    }

    @Override
    public void detachViews() {
        if (!attached) {
            return;
        }
        attached = false;
        for (Callback callback : callbacks) {
            callback.onSurfacesDestroyed(this);
        }
    }

    @Override
    public boolean areViewsAttached() {
        return attached;
    }

    @Override
    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setWindowSize(int width, int height) {
        // The stand-in draws nothing, so the window size has nothing to act on.
    }
}
