/*
 * Stand-in for LibVLC's IVLCVout (org.videolan.libvlc): written for this project, not the real
 * library. The video output a MediaPlayer draws into; the stand-in decodes no pictures, so it
 * only keeps the attached view and its callbacks.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

/** A player's video output. */
public interface IVLCVout {

    /** Told when the decoded picture's size changes. */
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
                              int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    /** Told when the output's surfaces are attached or detached. */
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    /** The view pictures go to; set before attachViews. */
    void setVideoView(SurfaceView videoSurfaceView);

    /** Attaches the video view; throws IllegalStateException without one or when already attached. */
    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    /** The size of the window the video is shown in. */
    void setWindowSize(int width, int height);
}
