package com.velnotra.ludomasterking;

import android.os.Bundle;

/**
 * Shows the preference screen inflated from the preferences XML resource, with no extra handling.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
