/*
 * Lets the user store the current sketch under a typed name and load or delete stored sketches.
 * The list view shows fileNames through the adapter, so every change edits that list in place and
 * then calls notifyDataSetChanged. A tap or long press on a row opens the load/delete context
 * menu, which opens a DialogConfirmation using MainActivity's controller. Enter in the name field
 * or the save button calls saveSketch, which writes the model with DataManager.saveAll and adds
 * the name to the list.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConfirmation;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for showing the stored sketches and storing the current sketch (elements, undo
 * history and type library) as a zip file under the given name. A tap on a stored sketch offers
 * load and delete.
 */
public class StoreActivity extends Activity {

	private static Logger log = LoggerFactory.getLogger(StoreActivity.class);

	/** String of chosen context menu entry */
	private String contextString;
	/** List adapter for list view */
	private ArrayAdapter<String> adapter;
	/** field for stored file names */
	private ArrayList<String> fileNames;
	/** File name */
	private EditText editTextFileName;
	/** the app's external files directory, where the sketches are stored */
	private File externalFilesDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_sketch);

		// Determine all stored sketches.
		externalFilesDir = getExternalFilesDir(null);
		// The adapter keeps this exact list object, so later refreshes clear and refill it rather
		// than assigning a new list, which the list view would never see.
		fileNames = DataManager.getAvailableSketchFiles(externalFilesDir);

		// Provide adapter for list view
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView) findViewById(R.id.store_listView);
		list.setAdapter(adapter);
		registerForContextMenu(list);

		// React on click on element of list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap opens the same load/delete menu as a long press, since the list is
				// registered for context menus above.
				parent.showContextMenuForChild(view);
			}
		});

		editTextFileName = (EditText) findViewById(R.id.store_editText_fileName);
		editTextFileName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter saves, so one press saves once; returning true
				// consumes the event.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					saveSketch(v);
					return true;
				}
				return false;
			}
		});
		Button buttonSave = (Button) findViewById(R.id.store_button_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSketch(v);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.store_listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// onContextItemSelected runs after this method and reads contextString to know which
			// sketch was chosen, so this assignment must come first.
			contextString = adapter.getItem(info.position);
			if (!contextString.isEmpty()) {
				menu.setHeaderTitle(contextString);
			}
			// Ids 0 and 1 are the cases matched in onContextItemSelected; changing one means
			// changing the other.
			menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.store_context_menu_load));
			menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.store_context_menu_delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// Without a MainActivity instance, load and delete do nothing, yet result stays true and
		// the selection still counts as handled.
		MainActivity mActivity = MainActivity.getInstance();

		switch (item.getItemId()) {
			case 0:
				if (mActivity != null) {
					new DialogConfirmation(this, mActivity.getController(), contextString,
							getResources().getString(R.string.load_confirmation_text) + " " + contextString + "?",
							ConfirmTypeEnum.LOAD_SKETCH).show();
				}
				break;
			case 1:
				if (mActivity != null) {
					DialogConfirmation confirmation = new DialogConfirmation(this, mActivity.getController(), contextString,
							getResources().getString(R.string.delete_confirmation_text) + " " + contextString + "?",
							ConfirmTypeEnum.DELETE_SKETCH);
					// The dismiss listener runs after OK and after cancel alike; either way the
					// directory is read again, so a deleted file leaves the list.
					confirmation.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clear and addAll refill the adapter's own list; e.g. deleting one of
							// three files leaves two entries after notifyDataSetChanged.
							fileNames.clear();
							fileNames.addAll(DataManager.getAvailableSketchFiles(externalFilesDir));
							adapter.notifyDataSetChanged();
						}
					});
					confirmation.show();
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Stores the sketch of the running app in a zip file named after the entered name.
	 * @param v The actual view.
	 */
	private void saveSketch(View v) {
		MainActivity mActivity = MainActivity.getInstance();
		String fileName = editTextFileName.getText().toString();
		if (fileName.isEmpty()) {
			Toast.makeText(v.getContext(), R.string.store_info_empty_name, Toast.LENGTH_SHORT).show();
		} else if (mActivity != null) {
			final int SAVE_EDITOR = 0;
			v.performHapticFeedback(SAVE_EDITOR);
			// The field is emptied before saving; the name survives only in fileName.
			editTextFileName.setText("");

			log.debug(Logging.NEUTRAL, "Save zip file: {}", fileName);
			Model model = mActivity.getModel();
			// Errors while writing are published by the DataManager.
			if (DataManager.saveAll(externalFilesDir, model, fileName)) {
				// Saving an empty model still succeeds, but the user gets a different message.
				if (model.getElementsContainer().getElements().isEmpty()) {
					Toast.makeText(v.getContext(), R.string.store_empty_model, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(v.getContext(), R.string.info_save_successful, Toast.LENGTH_SHORT).show();
				}
				// Saving again under an existing name adds no second entry to the list.
				if (!fileNames.contains(fileName)) {
					fileNames.add(fileName);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
