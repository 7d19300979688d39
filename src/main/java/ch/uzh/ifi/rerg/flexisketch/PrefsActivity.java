package ch.uzh.ifi.rerg.flexisketch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its preferences use the keys and value types Options reads, and Options
 * picks up each change through its own listener.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.old_preferences);
	}
}
