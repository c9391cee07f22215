package org.velravo.presaller;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that the app reads from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
