/*
 * Tests the privacy-policy screen in two ways: reaching it from the launcher's drawer button and
 * seeing the policy text, and its use of the default EventBus. A posted EventShowToast becomes a
 * toast while the screen is started, and the screen has left the bus once it stops.
 */
package com.zallalio.iptv_player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.events.EventShowToast;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void drawerOpensThePrivacyPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_privacy_policy).performClick();
        // The click only records the intent in the activity's shadow; the policy screen is then
        // built by hand from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.privacy_text);
        assertEquals(policy.getString(R.string.privacy_policy_text), text.getText().toString());
    }

    @Test
    public void postedMessagesAreToastedOnlyWhileTheScreenIsStarted() {
        ActivityController<PrivacyPolicyActivity> screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        // The toast is read right after post with no looper idling, so delivery has to happen
        // synchronously inside post.
        EventBus.getDefault().post(new EventShowToast("renderer said no"));
        assertEquals("renderer said no", ShadowToast.getTextOfLatestToast());

        screen.pause().stop();
        // After pause and stop the activity must no longer be registered; otherwise the default
        // bus would keep holding the stopped activity as a subscriber.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }
}
