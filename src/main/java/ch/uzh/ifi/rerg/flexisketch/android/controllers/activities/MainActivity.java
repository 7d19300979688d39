/*
 * Runs the app's main screen. onCreate publishes a static instance, which other classes reach
 * through getInstance and getContext, and prepares the app folders. It then detects add-ons,
 * creates the Model and MainActivityGUI, restores the last session in a background task with a
 * progress dialog, and counts launches toward a survey prompt. Default shared preferences are
 * copied into Options at startup and again on every change. A separate "hiddenPrefs" file holds
 * internal integer counters such as the survey state, and onDestroy writes the whole model back to
 * the external files directory.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ProgressDialogAsyncTask;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main activity started when the app launches.
 * It has a Model and View (gui) object.
 */
public class MainActivity extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	Logger log;								// slf4j logger
	private Model model;					// contains the state of the sketch
	private MainActivityGUI gui;			// contains the views and controls the view state
	/**
	 * Static, so getContext and getInstance depend on onCreate having run; before that they see
	 * null.
	 */
	private static MainActivity instance;	// singleton instance, allows to access context, preferences and controller from other classes
	private SharedPreferences prefs;		// default shared preferences of the app
	/**
	 * Holds add-on names such as "NETWORKING"; checkAddon reports whether a name is present.
	 */
	private List<String> addons;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log = LoggerFactory.getLogger(MainActivity.class);
		log.info(Logging.APP, "App is started");
		log.trace(Logging.APP, "Enter onCreate()");

		super.onCreate(savedInstanceState);

		// make this accessible, so that we can get a handle, e.g. for the controller to call a dialog
		instance = this;
		
		DataManager.prepareAppFolders(getExternalFilesDir(null));

		// ACTIVITY SETUP
		setupAddons();
		// Creates gui and model, so it must come before gui.setupGUI and retrieveLastSession,
		// which use both.
		setGlobalObjects();
		gui.setupGUI();
		gui.setupAddonGUI();
		
		// MODEL SETUP
		retrieveLastSession();
		
		// check if it's time to show the survey
		checkSurvey();

		log.trace(Logging.APP, "Exit onCreate()");
	}

	/**
	 * set the global objects of the activity
	 */
	private void setGlobalObjects() {
		log.trace(Logging.APP, "Enter setGlobalObjects()");

		model = new Model();
		gui = new MainActivityGUI(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// From here on, onSharedPreferenceChanged runs whenever a default preference is changed.
		prefs.registerOnSharedPreferenceChangeListener(this);
		Options.get().setPreferences(prefs.getAll());
		
		log.trace(Logging.APP, "Exit setGlobalObjects()");
	}

	// RESTORE LAST STATE
	/**
	 * retrieve state which was persisted from the last session
	 */
	private void retrieveLastSession() {
		log.trace(Logging.APP, "Enter retrieveLastSession()");

		new RestoreStateAsyncTask(this).execute();

		log.trace(Logging.APP, "Exit retrieveLastSession()");
	}

	// ADDONS
	private void setupAddons() {
		if (addons == null) addons = new ArrayList<String>();
		
		isProInstalled();
		
		// NETWORKING ADDON
		PackageManager packageManager = getPackageManager();
	    Intent networkingIntent = new Intent("ch.uzh.ifi.rerg.flexisketch.licence.NETWORKING");
	    // The networking add-on counts as present when any installed activity resolves this
	    // action; only that case adds "NETWORKING".
	    List<ResolveInfo> networkingResult = packageManager.queryIntentActivities(networkingIntent, 0);
	    if (!networkingResult.isEmpty()) addons.add("NETWORKING");
	}

	public boolean checkAddon(String addon) {
		return addons.contains(addon);
	}
	
	protected boolean isProInstalled() {
	    PackageManager pm = getPackageManager();
	    if (pm.checkSignatures(this.getPackageName(), "ch.uzh.ifi.rerg.flexisketch.licence") == PackageManager.SIGNATURE_MATCH) return true;
	    return false;
	}

	
	// SURVEY
	protected void checkSurvey() {
		log.info(Logging.APP, "Survey check");
		
		// getHiddenPreference returns Integer.MIN_VALUE when nothing is stored. Trace: the first
		// launch stores 1, and launches two to five store 2 through 5. The sixth launch reads 5
		// and shows the survey, as does every later launch until the value becomes -1, which is
		// skipped.
		int current = getHiddenPreference("survey");
		if (current == Integer.MIN_VALUE) updateHiddenPreference("survey", 1);
		else if (current == -1); // already set to true (this prevents from opening the dialog more than once)
		else if (current >= 5) gui.showSurvey();
		else if (current < 5) {
			current++;
			updateHiddenPreference("survey", current);
		}
	}
	
	
	// LIFECYCLE
	@Override
	protected void onDestroy() {
		log.info(Logging.APP, "App is closed");
		log.trace(Logging.APP, "Enter onDestroy()");

		super.onDestroy();
		// Saves after super.onDestroy, but before the GUI is cleaned up, the whole model to the
		// same directory that the restore task reads from.
		saveData();
		gui.cleanUpGUI();

		log.trace(Logging.APP, "Exit onDestroy()");
	}

	public void saveData() {
		log.trace(Logging.APP, "Enter saveData()");

		DataManager.saveAll(getExternalFilesDir(null), model);

		log.trace(Logging.APP, "Exit saveData()");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // This callback runs only when the activity handles a configuration change itself instead
	    // of being recreated, so the GUI is rebuilt here for the new configuration.
	    gui.setupGUI();
	}

	// ON ACTIVITY RESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.trace(Logging.APP, "Enter onActivityResult()");
		
		super.onActivityResult(requestCode, resultCode, data);
		gui.onActivityResult(requestCode, resultCode, data);
		
		log.trace(Logging.APP, "Exit onActivityResult()");
	}
	
	// OPTIONS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return gui.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return gui.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return gui.onOptionsItemSelected(item);
    }
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each change reloads the full preference snapshot into Options. Only "use_new_icons"
		// needs the GUI rebuilt, while every change triggers a repaint.
		Options.get().setPreferences(sharedPreferences.getAll());
		if (key.equals("use_new_icons")) gui.setupGUI();
		gui.forceSketchRepaint();
    }

	public void updateHiddenPreference(String prefName, int value) {
		SharedPreferences sharedPref = getSharedPreferences("hiddenPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(prefName, value);
		// commit writes to storage synchronously before returning, so a following
		// getHiddenPreference already sees the new value.
		editor.commit();
	}
	
	public int getHiddenPreference(String prefName) {
		SharedPreferences sharedPref = getSharedPreferences("hiddenPrefs", Context.MODE_PRIVATE);
		// Integer.MIN_VALUE is the "never stored" marker that checkSurvey tests for.
		return sharedPref.getInt(prefName, Integer.MIN_VALUE);
	}
	
	// GETTER AND SETTER
	public static Context getContext() {
		return instance.getApplicationContext();
	}
	
	public static MainActivity getInstance() {
		return instance;
	}

	public Model getModel() {
		return model;
	}
	
	public Controller getController() {
		return gui.getController();
	}
	
	public MainActivityGUI getGUI() {
		return gui;
	}
	
	// STATE RESTORE ASYNC TASK
	private class RestoreStateAsyncTask extends ProgressDialogAsyncTask {

		// Context is my parent's Context
		RestoreStateAsyncTask(MainActivity mActivity) {
			super(mActivity, mActivity.getString(R.string.info_restore_previous_state));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread. Runtime exceptions are logged as warnings and other
				// exceptions as errors, and the task returns normally either way, so onPostExecute
				// always runs.
				DataManager.retrieveDefaultDataAndCheckUpgrade(getExternalFilesDir(null), getFilesDir(), model);
			} catch (RuntimeException e) {
				log.warn(Logging.APP, "Warning: Runtime exception during restore of previous app state!", e);
			} catch (Exception e) {
				log.error(Logging.APP, "Error while trying to restore previous app state!", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			// onPostExecute runs on the UI thread, where observers of the elements and of the type
			// library are told to refresh from the restored model.
			model.notifyElements();
			model.getTypeLibrary().notifyObservers(model.getTypeLibrary());
		}
	}
}
