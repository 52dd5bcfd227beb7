/*
 * Bound service that plays a stream URL through a LibVLC MediaPlayer and reports player events to
 * a client Messenger as small integer codes. A client binds through LocalBinder, registers its
 * Messenger with setMesseger, attaches video output through getVLCVout, then calls playMedia. The
 * event listener turns the opening, playing, pausability and error events into ACTION_* messages.
 * A partial wake lock is held while playback runs and released on pause, stop, end or error.
 */
package com.zallalio.iptv_player.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.zallalio.iptv_player.iptvApp;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PlaybackService extends Service implements IVLCVout.Callback{
    private static final String TAG = "VLC/PlaybackService";
    /**
     * Static, so every instance of the service shares one LibVLC instance, created lazily by
     * getLibVLC.
     */
    private static LibVLC sLibVLC = null;
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mMediaPlayer = null;
    private PowerManager.WakeLock mWakeLock;
    private Messenger messageHandler;
    /**
     * Type of the most recent player event, read by isSkipEnable; -1 before any event arrives.
     */
    private int lastEvent=-1;
    private String lastUrl="";
    /**
     * Codes sent in Message.arg1 to the Messenger registered through setMesseger.
     */
    public static final int ACTION_PB_HIDE = 0;
    public static final int ACTION_PB_SHOW = 1;
    public static final int ACTION_PAUSE_E = 2;
    public static final int ACTION_PAUSE_D = 3;
    public static final int ACTION_SHOW_ERROR = 4;

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
    /**
     * Synchronized so two callers cannot both see null and build two LibVLC instances.
     */
    public synchronized LibVLC getLibVLC() throws IllegalStateException {
        if (sLibVLC == null) {
            ArrayList<String> options = new ArrayList<String>();
            options.add("-vvv");
            sLibVLC = new LibVLC(this, options);
        }
        return sLibVLC;
    }
    private MediaPlayer newMediaPlayer() {
        MediaPlayer mp = new MediaPlayer(getLibVLC());
        // Registers this service for surface callbacks on the player's video output.
        mp.getVLCVout().addCallback(this);
        return mp;
    }
    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = newMediaPlayer();
        // A partial wake lock keeps the CPU running with the screen off; it is acquired on the
        // Playing event.
        mWakeLock = ((PowerManager) iptvApp.get().getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop runs first to detach the listeners and release the current media before the player
        // itself is released.
        stop();
        if(mWakeLock.isHeld())
            mWakeLock.release();
        mMediaPlayer.release();
    }

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            // Return this instance so clients can call public methods
            return PlaybackService.this;
        }
    }

    public IVLCVout getVLCVout(){
        return mMediaPlayer.getVLCVout();
    }
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }
    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }
    public void eventHardwareAccelerationError() {
        stop();
        Log.e(TAG, "Error with hardware acceleration");
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }
    public void setMesseger(Messenger messageHandler) {
        this.messageHandler = messageHandler;
    }
    /**
     * Puts the code in arg1 of a pooled Message. setMesseger must be called before playback
     * starts, because every forwarded event goes through messageHandler.send. A RemoteException
     * from a dead client is printed and dropped.
     */
    public void sendMessage(int action) {
        Message msg =Message.obtain();
        msg.arg1=action;
            try {
                messageHandler.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
    @MainThread
    public boolean isSkipEnable(){
        return lastEvent!= MediaPlayer.Event.Playing;
    }
    @MainThread
    public void pause() {
        mMediaPlayer.pause();
    }
    @MainThread
    public void play() {
        mMediaPlayer.play();
    }
    @MainThread
    public void stop() {
        if(mMediaPlayer==null)
            return;
        // Listeners are detached before stopping so no late events reach the client during
        // teardown; the Stopped event that would release the wake lock is lost with them.
        if (mWakeLock.isHeld())
            mWakeLock.release();
        final Media m = mMediaPlayer.getMedia();
        if (m != null) {
            m.setEventListener(null);
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.setMedia(null);
            m.release();
        }
        // While clients are still bound, stopSelf does not destroy the service; it ends once they
        // all unbind.
        stopSelf();
    }
    @MainThread
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @MainThread
    public boolean isVideoPlaying() {
        // Reports whether video views are attached to the output, not whether the player is
        // running.
        return mMediaPlayer.getVLCVout().areViewsAttached();
    }

    @MainThread
    public void playMedia(String url) {
        Log.e(TAG,"playMedia");
        lastUrl=url;
        // setMedia gives the player its own reference to the media, so the local reference is
        // released right away.
        final Media media = new Media(getLibVLC(), Uri.parse(url));
        // The listener is attached again on every call because stop detaches it.
        mMediaPlayer.setEventListener(mMediaPlayerListener);
        mMediaPlayer.setMedia(media);
        media.release();
        mMediaPlayer.play();

    }

    private final MediaPlayer.EventListener mMediaPlayerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Opening:
                    sendMessage(ACTION_PB_SHOW);
                    Log.e(TAG, "Opening");
                    break;
                case MediaPlayer.Event.Playing:
                    // Acquires only when not held, so repeated Playing events do not stack counts
                    // on the wake lock.
                    if(!mWakeLock.isHeld())
                        mWakeLock.acquire();
                    sendMessage(ACTION_PB_HIDE);
                    Log.e(TAG, "Playing");
                    break;
                case MediaPlayer.Event.Paused:
                    if(mWakeLock.isHeld())
                        mWakeLock.release();
                    break;
                case MediaPlayer.Event.PausableChanged:
                    // Tells the client whether pause is available: ACTION_PAUSE_E when pausable,
                    // ACTION_PAUSE_D otherwise.
                    sendMessage(event.getPausable() ? ACTION_PAUSE_E : ACTION_PAUSE_D);
                    break;
                case MediaPlayer.Event.Stopped:
                    if(mWakeLock.isHeld())
                        mWakeLock.release();
                    Log.e(TAG, "Stopped");
                    break;
                case MediaPlayer.Event.EndReached:
                    if(mWakeLock.isHeld())
                        mWakeLock.release();
                     stop();
                    Log.e(TAG, "EndReached");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    if(mWakeLock.isHeld())
                        mWakeLock.release();
                    // The progress indicator is hidden before the error is shown, and then
                    // playback is torn down.
                    sendMessage(ACTION_PB_HIDE);
                    sendMessage(ACTION_SHOW_ERROR);
                    stop();
                    Log.e(TAG, "EncounteredError");
                    break;
            }
            // Recorded for every event type, including types not handled above.
            lastEvent=event.type;
        }
    };
}
