package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConfirmation;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity is shown when the user wants to load a sketch. 
 * It shows a list of available sketch files, which can be selected.
 * After selection, a dialog to confirm the action is shown.
 */
public class LoadActivity extends Activity{
	
	private ArrayList<String> fileNames;
	private ArrayAdapter<String> adapter;
	private File externalFilesDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		
		externalFilesDir = getExternalFilesDir(null);
		// Lists sketch files from the app's external files directory, the same folder MainActivity
		// prepares and saves into.
		fileNames = DataManager.getAvailableSketchFiles(externalFilesDir);
 
		// adapter for populating the list of files
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView) findViewById(R.id.load_listView);
		list.setAdapter(adapter);
		registerForContextMenu(list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				String fileName = adapter.getItem(index);
				// show the load confirmation dialog
				MainActivity mActivity = MainActivity.getInstance();
				// The MainActivity instance can be null if it has not been created yet. In that
				// case the tap is ignored, since the dialog needs its controller.
				if (mActivity != null) {
					Controller controller = mActivity.getController();
					// Title is the localized confirmation text, a space, then the file name and a
					// question mark.
					String titleString = new StringBuilder(getResources().getString(R.string.load_confirmation_text) + " ").append(fileName).append("?").toString();
					new DialogConfirmation(LoadActivity.this, controller, fileName, titleString, ConfirmTypeEnum.LOAD_SKETCH).show();
				}
			}
		});
	}
}
