/*
 * Lets the user manage stored type libraries from a dialog tied to an Activity and the Controller.
 * onCreate reads the library names from the activity's external files directory into fileNames,
 * and the list adapter is built on that same list, so changing it and calling notifyDataSetChanged
 * redraws the rows. A tap on a row opens its context menu. The load and delete items there, like
 * the clear button, go through confirm, and the names are read from disk again whenever that
 * confirmation dialog closes. Saving checks the typed name against fileNames, writes the
 * Controller model's library through DataManager and appends the name only on success.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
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
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for the named type libraries: saves the current library under a name, lists the stored
 * libraries (a tap offers load and delete) and clears the current library. Load, delete and clear
 * ask for confirmation first (DialogConfirmation).
 */
public class DialogTypeLibrary extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogTypeLibrary.class);

	private Activity activity;
	private Controller controller;
	private File externalFilesDir;
	private ArrayAdapter<String> adapter;
	/**
	 * This is the adapter's backing list, so it is always changed in place (clear, addAll, add)
	 * and never replaced, which keeps the adapter showing the same object.
	 */
	private ArrayList<String> fileNames;
	/**
	 * Holds the name of the row whose context menu was built last; the load and delete listeners
	 * read it when clicked, not when the menu was created.
	 */
	private String contextString;
	private EditText editTextFileName;

	public DialogTypeLibrary(Activity activity, Controller controller) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_type_library_title);
		setContentView(R.layout.dialog_type_library);
		setCanceledOnTouchOutside(true);

		// Determine all stored type libraries.
		externalFilesDir = activity.getExternalFilesDir(null);
		fileNames = DataManager.getTypeLibraries(externalFilesDir);

		// Provide adapter for list view
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView) findViewById(R.id.type_set_listView);
		list.setAdapter(adapter);
		registerForContextMenu(list);

		// React on click on element of list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends a plain tap to the same context menu a long press shows, so both paths end
				// in onCreateContextMenu for the list view.
				parent.showContextMenuForChild(view);
			}
		});

		editTextFileName = (EditText) findViewById(R.id.type_set_editText_fileName);
		editTextFileName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Only a key-down Enter saves and is consumed; the matching key-up and all
					// other keys return false and reach the field as usual.
					saveTypeLibrary(v);
					return true;
				}
				return false;
			}
		});
		Button buttonSave = (Button) findViewById(R.id.type_set_button_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTypeLibrary(v);
			}
		});
		Button buttonClear = (Button) findViewById(R.id.dialog_type_library_button_clear);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Type Library Dialog, clear pushed");
				// The file name is null because clearing acts on the current library, not on a
				// stored file.
				confirm(null, activity.getString(R.string.dialog_type_library_clear_text), ConfirmTypeEnum.CLEAR_TYPE_LIBRARY);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.type_set_listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position indexes the adapter, whose items are fileNames, so this is the name of
			// the tapped library.
			contextString = adapter.getItem(info.position);
			if (!contextString.isEmpty()) {
				menu.setHeaderTitle(contextString);
			}
			// A dialog gets no onContextItemSelected call of its own, so each item has its listener.
			menu.add(Menu.NONE, 0, 0, R.string.type_set_context_menu_load).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							confirm(contextString, activity.getString(R.string.load_type_library_confirmation_text)
									+ " " + contextString + "?", ConfirmTypeEnum.LOAD_TYPE_LIBRARY);
							return true;
						}
					});
			menu.add(Menu.NONE, 1, 1, R.string.type_set_context_menu_delete).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							confirm(contextString, activity.getString(R.string.delete_type_library_confirmation_text)
									+ " " + contextString + "?", ConfirmTypeEnum.DELETE_TYPE_LIBRARY);
							return true;
						}
					});
		}
	}

	/**
	 * Asks for confirmation of the action; the list is read again once that dialog closes.
	 */
	private void confirm(String fileName, String title, ConfirmTypeEnum type) {
		DialogConfirmation confirmation = new DialogConfirmation(activity, controller, fileName, title, type);
		confirmation.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reloads after every dismissal, whether confirmed or cancelled, so a deleted file
				// or any other change in the directory shows up in the list.
				fileNames.clear();
				fileNames.addAll(DataManager.getTypeLibraries(externalFilesDir));
				adapter.notifyDataSetChanged();
			}
		});
		confirmation.show();
	}

	/**
	 * Saves the current type library under the entered name, unless the name is empty or taken.
	 */
	private void saveTypeLibrary(View v) {
		String fileName = editTextFileName.getText().toString();
		// Example: an empty field publishes ERR_FILE_NAME_EMPTY, and typing "a" while "a" is
		// listed publishes ERR_FILE_EXISTS; the check is an exact, case-sensitive match against
		// the names last read.
		if (fileName.isEmpty()) {
			publish(UserMessage.MessageContent.ERR_FILE_NAME_EMPTY);
		} else if (fileNames.contains(fileName)) {
			publish(UserMessage.MessageContent.ERR_FILE_EXISTS);
		} else {
			log.debug(Logging.NEUTRAL, "Type Library Dialog, save {}", fileName);
			final int SAVE_TYPE = 0;
			v.performHapticFeedback(SAVE_TYPE);
			// The field is emptied before the write, so when saveTypeLibrary returns false the
			// typed name is lost, the list stays unchanged and this method shows nothing.
			editTextFileName.setText("");

			if (DataManager.saveTypeLibrary(externalFilesDir, fileName, controller.getModel().getTypeLibrary())) {
				Toast.makeText(activity, R.string.dialog_type_library_saved, Toast.LENGTH_SHORT).show();
				// The name is appended locally instead of the directory being read again; the next
				// reload in confirm replaces the whole list with what DataManager finds.
				fileNames.add(fileName);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every error this dialog reports appears as a short toast through MessageManager.
	 */
	private void publish(UserMessage.MessageContent content) {
		MessageManager.publishMessage(new UserMessage(content, UserMessage.MessageType.ERROR,
				UserMessage.MessageDisplayType.TOAST_SHORT));
	}
}
