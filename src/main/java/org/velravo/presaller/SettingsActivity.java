package org.velravo.presaller;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.old.globals;

/**
 * The preferences that the app reads from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lists read these settings through global_constants, which init fills; onPause runs
        // before the screen below starts again and refreshes.
        globals.init(myApplication.getApplication());
    }
}
