/*
 * Lists the type set files in the app's external files directory and saves the type library text
 * passed in by intent as a new one. Tapping an entry opens a context menu that either returns the
 * chosen file name to the caller with result code 1 and finishes, or deletes the file and drops it
 * from the list. Saving, from the button or the Enter key, writes the text to the typed name plus
 * ".types.xml" and adds the name to the list.
 */
package ch.uzh.ifi.rerg.flexisketch;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TypeSetActivity extends Activity {

	/**
	 * Backed directly by fileNames; each change to that list is followed by notifyDataSetChanged
	 * so the view refreshes.
	 */
	private ArrayAdapter<String> adapter;
	private ArrayList<String> fileNames;
	/**
	 * Entry whose context menu was opened last; both menu actions work on this name.
	 */
	private String contextString;
	/**
	 * Written verbatim as the file body on every save; read once from the "toStore" extra in
	 * onCreate.
	 */
	private String toStore;
	private EditText editTextFileName;
	private Button buttonSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_set);
		
		// Extract type library string.
		toStore = getIntent().getStringExtra("toStore");
		
		// Determine all stored type set files.
		File storageDir = getExternalFilesDir(null);
		// If the directory is unavailable or cannot be listed, the list starts empty instead of
		// failing.
		File[] files = storageDir != null ? storageDir.listFiles() : null;
		fileNames = new ArrayList<String>();
		for (File f : files != null ? files : new File[0]) {
			if(f.getName().endsWith(".types.xml")) {
				// Strips the 10-character ".types.xml" suffix, so "uml.types.xml" is listed as
				// "uml"; load, delete and save append it back.
				fileNames.add(f.getName().substring(0, f.getName().length() - 10));
			}
		}
		
		// Provide adapter for list view
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView)findViewById(R.id.type_set_listView);
		list.setAdapter(adapter);
		registerForContextMenu(list);
		
		// React on click on element of list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap opens the same load/delete menu as a long press.
				parent.showContextMenuForChild(view);
			}
		});
		
		editTextFileName = (EditText)findViewById(R.id.type_set_editText_fileName);		
		editTextFileName.setOnKeyListener(new View.OnKeyListener() {
		  @Override
		  public boolean onKey(View v, int keyCode, KeyEvent event) {
		    // If the event is a key-down event on the "enter" button.
		    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		        (keyCode == KeyEvent.KEYCODE_ENTER)) {
		      // Perform action on key press.
		      saveTypeSet(v);
		      // Consuming Enter keeps it out of the text field; key-up events and other keys pass
		      // through unhandled.
		      return true;
		    }
		    return false;
		  }
		});
		buttonSave = (Button)findViewById(R.id.type_set_button_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTypeSet(v);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.type_set_listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Kept in a field because onContextItemSelected gets only the menu item, not the list
			// position.
			contextString = adapter.getItem(info.position);
			if (!contextString.isEmpty()) {
				menu.setHeaderTitle(contextString);
			}
			menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.type_set_context_menu_load));
			menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.type_set_context_menu_delete));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  boolean result = true;
	  
	  switch (item.getItemId()) {
	  case 0:
		  Intent intent = new Intent(TypeSetActivity.this, MainActivity.class);
		  // The full file name, suffix included, is returned; StoreActivity answers its own load
		  // with code 2 instead of 1.
		  intent.putExtra("TypeSetFileName", contextString + ".types.xml");
		  setResult(1, intent);
		  TypeSetActivity.this.finish();
	    break;
	  case 1:
	  	File fileToDelete = new File(getExternalFilesDir(null), contextString + ".types.xml");
	  	if (fileToDelete != null) {
	  		fileToDelete.delete();
	  		fileNames.remove(contextString);
	  		adapter.notifyDataSetChanged();
	  	}
	    break;
	  default:
	    result = super.onContextItemSelected(item);
	    break;
	  }
	  
	  return result;
	}
	
	private void saveTypeSet(View v) {
		
		// Checks run in order: an empty name, then a name already in the list, so this screen
		// never overwrites a listed set.
		if (editTextFileName.getText().toString().isEmpty())
		{
			Toast.makeText(v.getContext(), 
				R.string.type_set_info_empty_name, 
				Toast.LENGTH_SHORT).show();
		}
		else if (fileNames.contains(editTextFileName.getText().toString())) {
			Toast.makeText(v.getContext(), 
					R.string.type_set_info_file_exists, 
					Toast.LENGTH_SHORT).show();
		} else {
			final int SAVE_TYPE = 0;
		  v.performHapticFeedback(SAVE_TYPE);
		
		  // Here the work to save the library with the view components is done.
		  String fileName = editTextFileName.getText().toString();
		  // The field is cleared before writing, so after a failed write the typed name is gone
		  // and only the toast remains.
		  editTextFileName.setText("");
		  editTextFileName.invalidate();

		  File file = new File(v.getContext().getExternalFilesDir(null), fileName + ".types.xml");
		  try {
		  	OutputStream os = new FileOutputStream(file);
		  	try {
		  		// getBytes uses the platform default charset; the finally block closes the stream
		  		// even when the write throws.
		  		os.write(toStore.getBytes());
		  	} finally {
		  		os.close();
		  	}
		  } catch (IOException e) {
		  	Toast.makeText(v.getContext(), 
					R.string.type_set_info_fail_writing, 
					Toast.LENGTH_SHORT).show(); 
		  	return;
		  }
		  
		  // Reached only after a successful write, so the list shows the new name without
		  // rescanning the directory.
		  fileNames.add(fileName);
		  adapter.notifyDataSetChanged();
		}
	}
	
}
