/*
 * Foreground service that drives a UPnP media renderer through Cling while showing a notification
 * with previous, play/pause, next and stop buttons. The start action reads a channel list and
 * position from the application bundle, sends the selected channel to the renderer and posts the
 * notification; each button click re-enters onStartCommand with its own action. Setting a channel
 * runs Stop, then SetAVTransportURI, then Play, each only after the previous one succeeds. A
 * successful Play or Pause redraws the play button, and failures are logged, some also posted as
 * EventShowToast messages.
 */
package com.zallalio.iptv_player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.events.EventShowToast;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.model.TrackMetadata;

import java.util.ArrayList;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.greenrobot.eventbus.EventBus;

public class CastService extends Service {
    public static final String TAG = "NotificationService";
    public static final int FOREGROUND_SERVICE = 222;
    public static final String STARTFOREGROUND_ACTION = "action.startforeground";
    public static final String ACTION_PREV = "action.prev";
    public static final String ACTION_PLAY = "action.play";
    public static final String ACTION_NEXT = "action.next";
    public static final String ACTION_STOP = "action.stop";
    /**
     * Compact and expanded notification layouts, created in showNotification and then changed in
     * place and republished through notify.
     */
    private RemoteViews views;
    private RemoteViews bigViews;
    private Notification cast;
    private NotificationManager mManager;
    private ControlPoint controlPoint;
    /**
     * Fully qualified because android.app.Service is imported for this class; this field is the
     * renderer's UPnP service.
     */
    private org.fourthline.cling.model.meta.Service service;
    /**
     * Playback state as last confirmed by a Play or Pause success; it starts true, so the first
     * play/pause tap sends Pause.
     */
    private boolean play = true;
    /**
     * Index into channels of the channel sent to the renderer; -1 until the start action sets it.
     */
    private int position = -1;
    private ArrayList<Channel> channels;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = iptvApp.get().getBundle();
            // The control point and service are read again from the app's cast route on every
            // command, so a changed route takes effect on the next click.
            controlPoint = iptvApp.get().castRoute.getControlPoint();
            service = iptvApp.get().castRoute.getService();
            // Without a route or an action, the service removes its notification and stops itself.
            if (controlPoint != null && service != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Must arrive before any button action, because channels, views, bigViews and
                    // mManager are only assigned on this path.
                    case STARTFOREGROUND_ACTION: {
                        // Bundle.getInt returns 0 when the key is absent.
                        position = bundle.getInt("position");
                        channels = bundle.getParcelableArrayList("channels");
                        showNotification();
                    }
                    break;
                    case ACTION_PLAY:
                        // Toggles playback state; the play flag is set only in update after the
                        // renderer reports success.
                        if (play)
                            commandPause();
                        else
                            commandPlay();
                        break;
                    case ACTION_NEXT:
                        // Moves only while a later channel exists: with 3 channels at position 2,
                        // the test 2 < 2 fails and the click is ignored.
                        if (position >= 0 && position < channels.size() - 1) {
                            position++;
                            setURI(channels.get(position));
                            views.setTextViewText(R.id.title, channels.get(position).getName());
                            bigViews.setTextViewText(R.id.title, channels.get(position).getName());
                            // Posting again under the same id replaces the shown notification with
                            // the new titles.
                            mManager.notify(FOREGROUND_SERVICE, cast);
                        }
                        break;
                    case ACTION_PREV:
                        // Moves back only from position 1 or higher; at 0 the click is ignored.
                        if (position > 0 && position <= channels.size() - 1) {
                            position--;
                            setURI(channels.get(position));
                            views.setTextViewText(R.id.title, channels.get(position).getName());
                            bigViews.setTextViewText(R.id.title, channels.get(position).getName());
                            mManager.notify(FOREGROUND_SERVICE, cast);
                        }
                        break;
                    case ACTION_STOP:
                        // The service stops itself only after the renderer confirms Stop.
                        commandStop();
                        break;
                }
            } else {
                stopForeground(true);
                stopSelf();
            }

        }
        // Sticky, so the system may restart the service after killing it; such a restart delivers
        // a null intent, which the check above ignores.
        return START_STICKY;
    }

    /**
     * Sends the current channel to the renderer and then builds the notification; with an empty
     * channel list nothing is sent and the service never enters the foreground.
     */
    private void showNotification() {
        if (channels.size() > 0) {
            setURI(channels.get(position));
            mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            views = new RemoteViews(getPackageName(), R.layout.cast_bar);
            bigViews = new RemoteViews(getPackageName(), R.layout.cast_bar_big);
            Intent preveIntent = new Intent(this, CastService.class);
            preveIntent.setAction(ACTION_PREV);
            // All four intents use request code 0 but differ in action, so each one yields its own
            // PendingIntent and click target.
            PendingIntent prevePendingIntent = PendingIntent.getService(this, 0, preveIntent, 0);
            Intent playIntent = new Intent(this, CastService.class);
            playIntent.setAction(ACTION_PLAY);
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
            Intent nextIntent = new Intent(this, CastService.class);
            nextIntent.setAction(ACTION_NEXT);
            PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
            Intent stopIntent = new Intent(this, CastService.class);
            stopIntent.setAction(ACTION_STOP);
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);
            // Only the expanded layout gets previous and next; play and stop are wired in both
            // layouts.
            bigViews.setOnClickPendingIntent(R.id.bt_next, nextPendingIntent);
            views.setOnClickPendingIntent(R.id.bt_play, playPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.bt_play, playPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.bt_prev, prevePendingIntent);
            views.setOnClickPendingIntent(R.id.bt_stop, stopPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.bt_stop, stopPendingIntent);
            views.setTextViewText(R.id.title, channels.get(position).getName());
            bigViews.setTextViewText(R.id.title, channels.get(position).getName());
            // Before Jelly Bean there is no expanded notification, so the expanded layout with all
            // four buttons becomes the only content view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                cast = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_smallicon)
                        .getNotification();
                cast.contentView = bigViews;
                // The ongoing and no-clear flags stop the user from swiping the notification away
                // while casting.
                cast.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                startForeground(FOREGROUND_SERVICE, cast);
            } else {
                cast = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_smallicon)
                        .build();
                cast.priority = Notification.PRIORITY_MAX;
                cast.contentView = views;
                cast.bigContentView = bigViews;
                cast.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                startForeground(FOREGROUND_SERVICE, cast);
            }
        }
    }

    /**
     * Records the confirmed state and swaps the icon: a pause icon while playing, a play icon
     * while paused. It is called from Cling callbacks and needs showNotification to have created
     * the views and the manager first.
     */
    private void update(boolean playing) {
        play = playing;
        views.setImageViewResource(R.id.bt_play, play ? R.drawable.ic_button_pause : R.drawable.ic_button_play);
        bigViews.setImageViewResource(R.id.bt_play, play ? R.drawable.ic_button_pause : R.drawable.ic_button_play);
        mManager.notify(FOREGROUND_SERVICE, cast);
    }

    /**
     * Channels with a null or empty URL are skipped. Each action is started from the previous
     * one's success callback, so any failure ends the chain, and its message is logged and posted
     * as a toast.
     */
    private void setURI(final Channel channel) {
        if (channel.getUrl() != null && !channel.getUrl().isEmpty()) {
            // The metadata uses item id "0", the channel name as title, empty values for the other
            // fields, and the UPnP video item class.
            final TrackMetadata trackMetadata = new TrackMetadata("0", channel.getName(), "", "", "", channel.getUrl(), "object.item.videoItem");
            if (service != null) {
                controlPoint.execute(new Stop(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.w(TAG, "Fail to Stop ! " + defaultMsg);
                        EventBus.getDefault().post(new EventShowToast(defaultMsg));
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // The field is checked again because this callback runs later, after a
                        // newer command may have reassigned it.
                        if (service != null) {

                            controlPoint.execute(new SetAVTransportURI(service, channel.getUrl(), trackMetadata.getXML()) {
                                @Override
                                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                    Log.w(TAG, "Fail to SetAVTransportURI ! " + defaultMsg);
                                    EventBus.getDefault().post(new EventShowToast(defaultMsg));
                                }

                                @Override
                                public void success(ActionInvocation invocation) {
                                    commandPlay();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null, so clients cannot bind; all control goes through start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Asks the renderer to play; on success the flag and button icon switch to the playing state,
     * and on failure a toast is posted.
     */
    public void commandPlay() {
        if (service == null)
            return;
        controlPoint.execute(new Play(service) {
            @Override
            public void success(ActionInvocation invocation) {
                Log.v(TAG, "Success playing ! ");
                update(true);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.w(TAG, "Fail to play ! " + defaultMsg);
                EventBus.getDefault().post(new EventShowToast(defaultMsg));
            }
        });
    }

    /**
     * On success switches to the paused state; a failure is only logged and leaves the flag and
     * icon unchanged.
     */
    public void commandPause() {
        if (service == null)
            return;
        controlPoint.execute(new Pause(service) {
            @Override
            public void success(ActionInvocation invocation) {
                Log.v(TAG, "Success pausing ! ");
                update(false);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.w(TAG, "Fail to pause ! " + defaultMsg);
            }
        });
    }


    /**
     * Only after the renderer confirms Stop does the service leave the foreground and stop; on
     * failure the service and its notification stay.
     */
    public void commandStop() {
        if (service == null)
            return;
        controlPoint.execute(new Stop(service) {
            @Override
            public void success(ActionInvocation invocation) {
                Log.v(TAG, "Success stopping ! ");
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.w(TAG, "Fail to stop ! " + defaultMsg);
            }
        });
    }

}
