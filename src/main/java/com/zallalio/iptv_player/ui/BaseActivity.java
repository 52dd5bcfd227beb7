package com.zallalio.iptv_player.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zallalio.iptv_player.events.EventShowToast;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Base of the app's activities: hands a channel list to the player and the cast service, toggles
 * the ad banner, debounces buttons and shows the toasts posted as EventShowToast while started.
 */
public class BaseActivity extends AppCompatActivity {

    /** How long a debounced listener stays detached. */
    private static final long DISABLE_MILLIS = 1000;
    /** Alpha of a disabled button, so it looks dimmed. */
    private static final float DISABLED_ALPHA = 0.3f;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so toasts posted while the activity is
        // stopped are not shown by it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows a message posted by a background component (e.g. CastService on a renderer failure).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToast(EventShowToast event) {
        // MAIN thread mode: the event may be posted from a background thread, but the toast is
        // always made on the UI thread.
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the channel list and the chosen position in the application, where VideoActivity and
     * CastService read them.
     */
    public void setBundle(ArrayList<Channel> channels, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(VideoActivity.CHANNELS_LIST, channels);
        bundle.putInt(VideoActivity.POSITION, position);
        // Held in the application rather than in intent extras, so VideoActivity and CastService
        // read it from there.
        iptvApp.get().setBundle(bundle);
    }

    public void showAdBanner(AdView adView, boolean show) {
        // A layout without the banner passes null, and then nothing changes.
        if (adView != null)
            adView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the item click listener off the list for about a second, then puts it back, so quick
     * repeated taps do not switch channels several times.
     */
    public void disableDraverListener(final ListView listView, final AdapterView.OnItemClickListener listener) {
        // Taps during the delay reach no listener and are dropped; the same listener object is put
        // back afterwards.
        listView.setOnItemClickListener(null);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setOnItemClickListener(listener);
            }
        }, DISABLE_MILLIS);
    }

    /**
     * Takes the click listener off the view for about a second, then puts it back.
     */
    public void disableButtonOneSec(final View view, final View.OnClickListener listener) {
        // Clicks during the delay are dropped, not queued.
        view.setOnClickListener(null);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(listener);
            }
        }, DISABLE_MILLIS);
    }

    public void setEnabledButton(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        // Alpha makes the state visible: 1 when enabled, 0.3 when disabled.
        button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
