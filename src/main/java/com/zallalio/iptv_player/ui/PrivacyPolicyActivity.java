package com.zallalio.iptv_player.ui;

import android.os.Bundle;

import com.zallalio.iptv_player.R;

/**
 * Shows the privacy policy text (R.string.privacy_policy_text); the system back closes it.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else is wired up; leaving relies on the system back.
        setContentView(R.layout.activity_privacy_policy);
    }
}
