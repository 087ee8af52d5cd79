package com.velnotra.ludomasterking;

import android.os.Bundle;

public class SettingsFragment extends androidx.preference.g {
    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // Builds the settings screen from R.xml.preferences; rootKey is not used.
        d(R.xml.preferences);
    }
}
