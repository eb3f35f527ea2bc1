package com.braredex.fh;

/**
 * Shows the privacy policy the same way AboutActivity shows the about text.
 */
public class PrivacyPolicyActivity extends AboutActivity {

    @Override
    int textId() {
        return R.string.privacy_policy;
    }
}
