/*
 * Holds one lazily created copy of the user's settings, read from the default shared preferences.
 * Loading registers the instance as a change listener, so any preference change reloads every
 * value. A changed anchor type or bent-lines flag also releases the model's selected element.
 */
package ch.uzh.ifi.rerg.flexisketch;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

public class Options implements  SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static Options reference = null;
	
	public static synchronized Options get() {
		if(reference == null) {
			reference = new Options();
		}
		return reference;
	}
	
	/**
	 * Defaults equal the preference defaults below, so the first load releases the selection only
	 * if stored values differ from them.
	 */
	private int waiting_time = 850;
	private boolean linking = true;
	private String anchor_type = "2";
	private boolean show_types = true;
	private boolean recognize = true;
	private boolean replace = true;
	private boolean bentLines = true;
	
	private Options() {
		setPreferences();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setPreferences();
	}
	
	private void setPreferences() {
		
		// Get shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.getContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Load values
		waiting_time = Integer.valueOf(prefs.getString("waiting_time", "850"));
		linking = prefs.getBoolean("linking", true);
		// Captured before overwriting; e.g. linking_anchors going from "2" to "1" makes the check
		// below release the selection.
		boolean old_bentLines = bentLines;
		String old_anchor_type = anchor_type;
		bentLines = prefs.getBoolean("linking_bends", true);
		anchor_type = prefs.getString("linking_anchors", "2");
		if (!anchor_type.equals(old_anchor_type) || old_bentLines != bentLines)
			Elements.getModel().releaseSelectedElement();
		show_types = prefs.getBoolean("show_types", true);
		recognize = prefs.getBoolean("recognize", true);
		replace = prefs.getBoolean("replace", true);
		
	}
	
	public int getWaitingTime() {
		return waiting_time;
	}
	
	public boolean getLinking() {
		return linking;
	}
	
	/**
	 * Any string that does not parse as an integer yields 0, while "2" gives 2.
	 */
	public int getAnchorType() {
		int anchor_mode = 0;
		try {
			anchor_mode = Integer.parseInt(anchor_type);
		}
		catch (Exception e) {}
		return anchor_mode;
	}
	
	public boolean getShowTypes() {
		return show_types;
	}
	
	public boolean getRecognize() {
		return recognize;
	}
	
	public boolean getReplace() {
		return replace;
	}
	
	public boolean getBentLines() {
		return bentLines;
	}

}
