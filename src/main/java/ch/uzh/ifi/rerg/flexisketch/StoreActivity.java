package ch.uzh.ifi.rerg.flexisketch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MetamodelTempSaver;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Outputter;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.StorageHelper;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for showing stored zip entries and enable store of zip file with provided file name.
 */
public class StoreActivity extends Activity  {

	/** String of chosen context menu entry */
	private String contextString;
	/** List adapter for list view */
	private ArrayAdapter<String> adapter;
	/** field for stored file names */
	private ArrayList<String> fileNames;
	/** File name */
	private EditText editTextFileName;
	/** Author name of zip file */
	private EditText editTextAuthorName;
	/** Version of zip file*/
	private EditText editTextVersion;
	/** Perspective of zip file */
	private EditText editTextPerspective;
	/** Package information of Metamodel */
	private EditText editTextPackage;
	/** additional comment of zip file */
	private EditText editTextComment;
	/** save editor and metamodel in external file*/
	private Button buttonSave;
	/** Set when writing the type library or metamodel failed */
	private boolean writeFailed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		
		// Determine all stored editor state files.
		File storageDir = getExternalFilesDir(null);
		File[] files = storageDir != null ? storageDir.listFiles() : null;
		fileNames = new ArrayList<String>();
		for (File f : files != null ? files : new File[0]) {
			if(f.getName().endsWith(".zip")) {
				fileNames.add(f.getName().substring(0, f.getName().length() - 4));
			}
		}
		
		// Provide adapter for list view
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		ListView list = (ListView)findViewById(R.id.store_listView);
		list.setAdapter(adapter);
		registerForContextMenu(list);
		
		// React on click on element of list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parent.showContextMenuForChild(view);
			}
		});
		
		// Determine all components
		editTextFileName = (EditText)findViewById(R.id.store_editText_fileName);		
		editTextAuthorName = (EditText)findViewById(R.id.store_editText_authorName);	
		editTextVersion = (EditText)findViewById(R.id.store_editText_version);
		editTextPerspective = (EditText)findViewById(R.id.store_editText_perspective);
		editTextPackage = (EditText)findViewById(R.id.store_editText_package);
		editTextComment = (EditText)findViewById(R.id.store_editText_comment);
		buttonSave = (Button)findViewById(R.id.store_button_save);
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveEditor(v);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.store_listView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			contextString = adapter.getItem(info.position);
			if (!contextString.isEmpty()) {
				menu.setHeaderTitle(contextString);
			}
			menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.store_context_menu_load));
			menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.store_context_menu_delete));
		} 
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  boolean result = true;
	  
	  switch (item.getItemId()) {
	  case 0:
		  Metamodel.deleteMetamodel();
		  Intent intent = new Intent(StoreActivity.this, MainActivity.class);
		  intent.putExtra("FileName", contextString);
		  setResult(2, intent);
		  StoreActivity.this.finish();
	    break;
	  case 1:
	  	File fileToDelete = new File(getExternalFilesDir(null), contextString + ".zip");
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
	
	/**
	 * Store all elements of the editor model as XML state in a zip file.
	 * @param v The actual view.
	 */
	private void saveEditor(View v) {
		// Here the work to save the editors state is done.
		if (editTextFileName.getText().toString().isEmpty()) {
			Toast.makeText(v.getContext(), 
					R.string.store_info_empty_name, 
					Toast.LENGTH_SHORT).show();	
		} 	else {
			final int SAVE_EDITOR = 0;
			v.performHapticFeedback(SAVE_EDITOR);
		
	  	// Read all elements.
	  	String fileName = editTextFileName.getText().toString();
	  	editTextFileName.setText("");
	  	editTextFileName.invalidate();
	  	String author = editTextAuthorName.getText().toString();
	  	editTextAuthorName.setText("");
	  	editTextAuthorName.invalidate();
	  	String version = editTextVersion.getText().toString();
	  	editTextVersion.setText("");
	  	editTextVersion.invalidate();
	  	String perspective = editTextPerspective.getText().toString();
	  	editTextPerspective.setText("");
	  	editTextPerspective.invalidate();
	  	String packageText = editTextPackage.getText().toString();
	  	editTextPackage.setText("");
	  	editTextPackage.invalidate();
	  	String comment = editTextComment.getText().toString();
	  	editTextComment.setText("");
	  	editTextComment.invalidate();
	  	String date = MetamodelTempSaver.createFileName();
	  	
	  	UserLogging.n("Save zip file: " + fileName);
	  	File zipFile = new File(getExternalFilesDir(null), fileName + ".zip");
			try {
				// Read editor elements.
	  		String xmlString = StorageHelper.createXml(
	  				GlobalData.get(), Elements.getModel(), UndoManager.getManager());
				
	  		// Write editor elements and additionally store tmp user logging file.
	  		UserLogging.writeToFile(new File(new File(getExternalFilesDir(null), 
	  				Configurations.LOGGING_DIRECTORY), 
	  				System.currentTimeMillis() + ".txt"));
				StorageHelper.write(xmlString, new File(new File(getExternalFilesDir(null), 
						Configurations.WORKING_DIRECTORY), Configurations.FILENAME_EDITOR));
				
				// Read and write type library.
				writeFailed = false;
				saveTypeLibrary(v);
				if (writeFailed) {
					return;
				}
				
				Outputter.debugMMoutput("before inferring");
				HashMap<String, String> mminfo = new HashMap<String, String>();
				mminfo.put("sketch", fileName);
				mminfo.put("author", author);
				mminfo.put("version", version);
				mminfo.put("date", date);
				mminfo.put("perspective", perspective);
				mminfo.put("package", packageText);
				mminfo.put("comment", comment);
				Metamodel.setMMInformation(mminfo);
				
				// Read and write metamodel.			
			 	saveMetamodel(v);
			 	if (writeFailed) {
			 		return;
			 	}
				
			 	Outputter.debugMMoutput("after inferring");
			 	
				// Remove types that are still undefined.
				Metamodel.deleteUndefinedTypes();
			 	
			 	// Pack the working directory into the zip file.
				StorageHelper.compressZip(zipFile, new File(getExternalFilesDir(null),
						Configurations.WORKING_DIRECTORY));
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), String.format(
						"Error writing of file '%s'", zipFile.getAbsolutePath()), e);
				Toast.makeText(v.getContext(), 
						R.string.store_info_fail_writing, 
						Toast.LENGTH_SHORT).show();
				
				// If exception occurs, return.
				return;
			}

			if (Elements.getModel().getElements().isEmpty()) {
				Toast.makeText(v.getContext(), 
						R.string.store_empty_model, 
						Toast.LENGTH_SHORT).show();
			} else if (!fileNames.contains(fileName)) {
				fileNames.add(fileName);
				adapter.notifyDataSetChanged();
			}
	  }
	}
	
	/**
	 * Writes the type library as XML into the working directory.
	 */
	private void saveTypeLibrary(View v) {
		try {
  		String xmlString = StorageHelper.createXml(
  				TypeLibrary.getLibrary());
			StorageHelper.write(xmlString, new File(new File(getExternalFilesDir(null), 
					Configurations.WORKING_DIRECTORY), Configurations.FILENAME_TYPE_SET));
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), String.format(
					"Error writing of typeLibrary"), e);
			writeFailed = true;
			Toast.makeText(v.getContext(), 
					R.string.store_info_fail_writing, 
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Writes the metamodel as XML into the working directory.
	 */
	private void saveMetamodel(View v) {
		final int SAVE_EDITOR = 0;
		v.performHapticFeedback(SAVE_EDITOR);
	
		try { // Read metamodel.			
				// Remove types that are still undefined.
				Metamodel.deleteUndefinedTypes();
			String xmlString = StorageHelper.createMetaModel();
		 			 	
		 	// Write metamodel to file.
			StorageHelper.write(xmlString, new File(new File(getExternalFilesDir(null), 
					Configurations.WORKING_DIRECTORY), Configurations.FILENAME_Metamodel));
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), String.format(
					"Error writing of metamodel"), e);
			writeFailed = true;
			Toast.makeText(v.getContext(), 
					R.string.store_info_fail_writing, 
					Toast.LENGTH_SHORT).show();
		}
	}
}
