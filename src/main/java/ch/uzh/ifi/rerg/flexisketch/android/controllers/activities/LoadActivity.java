/*
 * Lists the sketch files found in the app's external files directory and lets the user load one by
 * tapping it, or load or delete it from a long-press context menu. Every path builds a
 * DialogConfirmation with the controller of the running MainActivity, so nothing is offered while
 * no MainActivity instance exists. contextString carries the chosen file name from the moment the
 * menu opens to the moment an item is picked, and closing a delete dialog rereads the directory
 * into the list the adapter shows.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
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
	
	/**
	 * The adapter wraps this exact list object, so a refresh must change its contents in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<String> fileNames;
	private ArrayAdapter<String> adapter;
	private File externalFilesDir;
	/** File name of the list item whose context menu is open */
	private String contextString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		
		externalFilesDir = getExternalFilesDir(null);
		fileNames = DataManager.getAvailableSketchFiles(externalFilesDir);
 
		// adapter for populating the list of files
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView) findViewById(R.id.load_listView);
		list.setAdapter(adapter);
		// Without this registration a long press on a row would never reach onCreateContextMenu.
		registerForContextMenu(list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				String fileName = adapter.getItem(index);
				// show the load confirmation dialog
				MainActivity mActivity = MainActivity.getInstance();
				// getInstance returns the static field set in MainActivity.onCreate, so it is null
				// until a MainActivity has been created; a tap then does nothing.
				if (mActivity != null) {
					Controller controller = mActivity.getController();
					String titleString = new StringBuilder(getResources().getString(R.string.load_confirmation_text) + " ").append(fileName).append("?").toString();
					new DialogConfirmation(LoadActivity.this, controller, fileName, titleString, ConfirmTypeEnum.LOAD_SKETCH).show();
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.load_listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Kept in a field because onContextItemSelected receives only the MenuItem, not the
			// row position.
			contextString = adapter.getItem(info.position);
			menu.setHeaderTitle(contextString);
			// Item ids 0 (load) and 1 (delete) are the values onContextItemSelected branches on.
			menu.add(Menu.NONE, 0, 0, R.string.store_context_menu_load);
			menu.add(Menu.NONE, 1, 1, R.string.store_context_menu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MainActivity mActivity = MainActivity.getInstance();
		// Ids above 1 come from other menus and get the default handling, as does any item while
		// no MainActivity exists to supply a controller.
		if (mActivity == null || item.getItemId() > 1) {
			return super.onContextItemSelected(item);
		}
		Controller controller = mActivity.getController();
		if (item.getItemId() == 0) {
			String titleString = getResources().getString(R.string.load_confirmation_text) + " " + contextString + "?";
			new DialogConfirmation(this, controller, contextString, titleString, ConfirmTypeEnum.LOAD_SKETCH).show();
		} else {
			String titleString = getResources().getString(R.string.delete_confirmation_text) + " " + contextString + "?";
			DialogConfirmation confirmation = new DialogConfirmation(this, controller, contextString, titleString, ConfirmTypeEnum.DELETE_SKETCH);
			// The list is read again once the dialog closes, so a deleted sketch disappears.
			confirmation.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, including a cancelled delete, so the list always
					// reflects what is on disk.
					fileNames.clear();
					fileNames.addAll(DataManager.getAvailableSketchFiles(externalFilesDir));
					adapter.notifyDataSetChanged();
				}
			});
			confirmation.show();
		}
		return true;
	}
}
