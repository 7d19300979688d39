package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ch.uzh.ifi.rerg.flexisketch.R;

/**
 * The settings screen. The preferences are stored in the default shared preferences, whose
 * changes MainActivity hands on to Options (keys and defaults in res/xml/preferences.xml).
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
