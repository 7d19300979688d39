/*
 * Main sketching screen: it builds the editor UI, restores the last sketch and type library from
 * XML backups, routes user input to one shared InputController, and writes everything back when
 * destroyed. onCreate creates the state and logs folders, inflates the layout and calls setup.
 * setup registers the views as listeners on the element model, the type library and GlobalData,
 * and wires every button to a controller message or a dialog. Only after that are the backups
 * read. The options menu drives undo/redo, locking, scrolling and the store and wizard activities,
 * and onActivityResult loads what those activities, the camera or the gallery return. A static
 * instance field lets other code reach the activity and its application context.
 */
package ch.uzh.ifi.rerg.flexisketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.AnnotationState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.ScrollingState;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.FileManager;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.StorageHelper;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;
import ch.uzh.ifi.rerg.flexisketch.views.ButtonDeleteType;
import ch.uzh.ifi.rerg.flexisketch.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.views.MenuAnnotationLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuLinkLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuPictureLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuScaleLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuSymbolLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuTextBoxLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuTextFieldLinearLayout;
import ch.uzh.ifi.rerg.flexisketch.views.MenuZoomProgressBar;
import ch.uzh.ifi.rerg.flexisketch.views.ViewTypeProposal;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogAnnotationName;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogClear;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogClearAll;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogColor;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogCredits;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogDrawingAid;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogEditCardinalities;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogEditLink;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogEditTextBox;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogEditTextField;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogExportImage;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogNewType;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogTextBox;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogTextField;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogUnlock;
import ch.uzh.ifi.rerg.flexisketch.views.lists.TypeListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The main Activity.
 *
 */
public class MainActivity extends Activity {
	
	/**
	 * File name of the type library backup. It is read from and written to the root of the
	 * external files directory, and read from the state folder after a sketch zip is extracted
	 * there.
	 */
	public static final String TYPE_SET_FILE_NAME = "typeSet.xml";
	
	/**
	 * File name of the editor backup (model, undo history and global data). It is used both at the
	 * directory root and inside an extracted sketch, like TYPE_SET_FILE_NAME.
	 */
	public static final String EDITOR_FILE_NAME = "editor.xml";
	
	/**
	 * Subfolder of the external files directory that holds picture files and the contents of a
	 * loaded sketch zip.
	 */
	public static final String STATE_FOLDER = "state";
	
	/**
	 * Subfolder for user log files; onDestroy writes one file there, named by the current time in
	 * milliseconds plus ".txt".
	 */
	public static final String LOGS_FOLDER = "logs";
	
	/**
	 * Request code shared by StoreActivity and WizardActivity. onActivityResult tells their
	 * outcomes apart only by the result code.
	 */
	private static final int RESULT_LOAD_ACTIVITY = 0;
	
	/**
	 * Result code meaning the extra "TypeSetFileName" names a type set file relative to the
	 * external files directory.
	 */
	public static final int RESULT_EXTERNAL_TYPE_SET = 1;
	
	/**
	 * Result code meaning the extra "FileName" names a sketch zip, given without its ".zip"
	 * suffix.
	 */
	public static final int RESULT_PREVIOUS_SKETCH = 2;
	
	/**
	 * Request code for the camera/gallery chooser started by the image button.
	 */
	private static final int RESULT_CAMERA = 3;
	
	/**
	 * Assigned at the start of onCreate and read by the static getters; it stays null until the
	 * first onCreate.
	 */
	private static MainActivity instance;
	
	/**
	 * Editor view looked up in setup; it is also handed to DialogExportImage.
	 */
	private Editor view;
	
	/**
	 * The single controller created in setup and shared by the view, the zoom bar, the symbol
	 * menu, the buttons and the dialogs.
	 */
	private InputController controller;
	
	/**
	 * Target file for the next inserted picture. It is saved under the key "picture" in
	 * onSaveInstanceState so that onActivityResult still knows it if the activity is recreated
	 * while the camera runs.
	 */
	private File picture;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is set before setup and the XML reads, so the static getters already return
		// this activity during the rest of onCreate.
		instance = this;
		// Restores the pending picture path written by onSaveInstanceState; a missing key leaves
		// picture untouched.
		if (savedInstanceState != null && savedInstanceState.getString("picture") != null) {
			picture = new File(savedInstanceState.getString("picture"));
		}
		UserLogging.log("Starting MainActivity");
		
	
		// mkdir creates only the last path level, and its result is not checked.
		File folder = new File(getExternalFilesDir(null)+"/" + STATE_FOLDER); 
		File folder2 = new File(getExternalFilesDir(null)+"/" + LOGS_FOLDER); 
		
		if(!folder.exists()){
			folder.mkdir();
		}
		if(!folder2.exists()){
			folder2.mkdir();
		}
		
		// The layout must be inflated before setup, because setup looks up every view by id.
		setContentView(R.layout.old_main);
		
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The action bar's home button shows the credits (onOptionsItemSelected).
		getActionBar().setHomeButtonEnabled(true);
		
		// Listeners are registered before the backups below are read, so the views are already
		// attached when the type library and the model are filled.
		setup();
		
		// read type set
		
		try {
			
			// A missing backup only logs a warning and startup continues. On this path the type
			// library is read before the editor XML, while loading a stored sketch reads them the
			// other way round.
			String typeLibraryXml = StorageHelper.toString(new File(getExternalFilesDir(null), TYPE_SET_FILE_NAME));
			StorageHelper.readLibraryXml(typeLibraryXml);
			UserLogging.log("Read from temporary TypeSet.xml");
			
		} catch (FileNotFoundException e) {
			UserLogging.log("TypeSet.xml unavailable");
			Log.w(getClass().getSimpleName(), String.format("No backup file '%s' available", TYPE_SET_FILE_NAME));
		} catch (IOException e) {
			UserLogging.log("TypeSet.xml read error");
			Log.e(getClass().getSimpleName(), String.format("Error during reading of backup file '%s'", TYPE_SET_FILE_NAME), e);
		}
		try {
			String editorXml = StorageHelper.toString(new File(getExternalFilesDir(null), EDITOR_FILE_NAME));
			StorageHelper.readEditorXml(editorXml);
			UserLogging.log("Read from temporary Editor.xml");
			
		} catch (FileNotFoundException e) {
			UserLogging.log("Editor.xml unavailable");
			Log.w(getClass().getSimpleName(), String.format("No backup file '%s' available", EDITOR_FILE_NAME));
		} catch (IOException e) {
			UserLogging.log("Editor.xml read error");
			Log.e(getClass().getSimpleName(), String.format("Error during reading of backup file '%s'", EDITOR_FILE_NAME), e);
		}
		// The lock flag is cleared on every start, so a locked state is never restored. The lock
		// menu item's icon and title start from the menu layout.
		Configurations.LOCKED = false;
		
	}
			
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picture != null) {
			// Only a pending picture path is kept; the sketch itself is persisted in onDestroy.
			outState.putString("picture", picture.getAbsolutePath());
		}
	}
	
	/**
	 * Persists the sketch and the type library, writes the user log, then clears everything but
	 * the stored pictures.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		UserLogging.log("MainActivity gets destroyed");
		
		// first, activity state
		
		try {
			// The editor state is serialized before the model is cleared at the end of this
			// method. Reversing that order would save an empty sketch.
			String activityState = StorageHelper.createXml(GlobalData.get(), Elements.getModel(), UndoManager.getManager());
						
			// The user log is written into the logs folder before the editor XML. Both writes sit
			// in the same try block.
			UserLogging.writeToFile(new File(new File(getExternalFilesDir(null), MainActivity.LOGS_FOLDER), System.currentTimeMillis() + ".txt"));
			// store xml
			
			StorageHelper.write(activityState, new File(getExternalFilesDir(null), EDITOR_FILE_NAME));
		} catch (FileNotFoundException e) {
			Log.w(getClass().getSimpleName(), String.format("No backup file '%s' available", EDITOR_FILE_NAME));
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), String.format("Error during writing of backup file '%s'", EDITOR_FILE_NAME), e);
		}
		
		// next, type set
		
		try {
			// The type library is serialized in its own try block, so an error while writing the
			// editor backup does not stop it from being saved.
			String typeSet = StorageHelper.createXml(TypeLibrary.getLibrary());
			// store xml
			StorageHelper.write(typeSet, new File(getExternalFilesDir(null), TYPE_SET_FILE_NAME));
		} catch (FileNotFoundException e) {
			Log.w(getClass().getSimpleName(), String.format("No backup file '%s' available", TYPE_SET_FILE_NAME));
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), String.format("Error during writing of backup file '%s'", TYPE_SET_FILE_NAME), e);
		}
		
		// report destruction
		
		UserLogging.log("onDestroy -> Clearing all but the state folder");
		
		// Clears like MESSAGE_CLEAR_ALL, but keeps the state folder: its pictures are named
		// by the files saved above and are read back on the next start.
		UndoManager.getManager().clear();
		Elements.getModel().clear();
		TypeLibrary.getLibrary().clear();
		// deleteMetamodel is also called by the Exit menu item just before finish.
		Metamodel.deleteMetamodel();
		GlobalData.get().reset();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The type-set branch reads data without a null check; StoreActivity or WizardActivity
		// must return an Intent carrying the file name extra.
		if (requestCode == RESULT_LOAD_ACTIVITY && resultCode == RESULT_EXTERNAL_TYPE_SET) {
			UserLogging.logNote("Loads a type set xml");
			File inputFile = new File(getExternalFilesDir(null), data.getStringExtra("TypeSetFileName"));
			try {
				String input = StorageHelper.toString(inputFile);
				StorageHelper.readLibraryXml(input);
			} catch (FileNotFoundException ex) {
				Log.e(getClass().getSimpleName(), String.format("No file '%s' available", inputFile.getAbsolutePath()), ex);
				Toast.makeText(this, R.string.type_set_info_file_not_found, Toast.LENGTH_SHORT).show();
			} catch (IOException ex) {
				Log.e(getClass().getSimpleName(), String.format("Error reading '%s'", inputFile.getAbsolutePath()), ex);
				Toast.makeText(this, R.string.type_set_info_access_problems, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == RESULT_LOAD_ACTIVITY && resultCode == RESULT_PREVIOUS_SKETCH) {
			UserLogging.logNote("Loads a previously stored sketch");
			String sketch = data.getStringExtra("FileName");
			// Example: a returned "FileName" of "meeting" opens "meeting.zip" in the external
			// files directory and extracts it into the state folder.
			File inputFile = new File(getExternalFilesDir(null), sketch + ".zip");
			File targetLocation = new File(getExternalFilesDir(null),STATE_FOLDER);
			try {
				// The state folder is emptied first so that no picture or XML of the previous
				// sketch stays mixed with the extracted one; the files of the kept library's
				// picture types stay. The editor XML is read before the type library.
				FileManager.deleteFolderRecursive(targetLocation, TypeLibrary.getLibrary().getPictures());
				StorageHelper.extractZip(inputFile, targetLocation);
				
				String editorXml = StorageHelper.toString(new File(targetLocation, EDITOR_FILE_NAME));
				StorageHelper.readEditorXml(editorXml);
				// The type library is read from the same extracted folder after the editor XML has
				// been read.
				String typeLibraryXml = StorageHelper.toString(new File(targetLocation, TYPE_SET_FILE_NAME));
				
				StorageHelper.readLibraryXml(typeLibraryXml);
				
				
			} catch (FileNotFoundException ex) {
				Log.e(getClass().getSimpleName(), String.format("No file '%s' available", inputFile.getAbsolutePath()), ex);
				Toast.makeText(this, R.string.type_set_info_file_not_found, Toast.LENGTH_SHORT).show();
			} catch (IOException ex) {
				Log.e(getClass().getSimpleName(), String.format("Error reading '%s'", inputFile.getAbsolutePath()), ex);
				Toast.makeText(this, R.string.type_set_info_access_problems, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK) {
            // Handles both sources of the chooser started by the image button, since both return
            // under RESULT_CAMERA.
            UserLogging.logClick("Inserts a new picture");
			// A gallery pick returns a content Uri whose file path is looked up in the media store
			// and copied into picture. When data or its Uri is null, nothing is copied and picture
			// is used as the camera left it.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
		        // Asks the media store for the file-system path column of the picked image.
		        String[] proj = { MediaStore.Images.Media.DATA };
		        @SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
		        // A null cursor, an empty result or a null path returns early, and no Picture
		        // element is added.
		        if (cursor == null) {
		        	return;
		        }
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        if (!cursor.moveToFirst() || cursor.getString(column_index) == null) {
		        	return;
		        }
		        
		        try {
		        	File inputFile = new File(cursor.getString(column_index));
		        	// The gallery image is copied into picture, which the image button set before
		        	// starting the chooser, or which onCreate restored from the saved state.
		        	StorageHelper.copy(inputFile, picture);
		        } catch (IOException e) {
		        	// A failed copy is logged and no Picture element is added.
		        	Log.e(getClass().getSimpleName(), "Error copying picture file", e);
		        	return;
		        }
			}
			
			// The add is wrapped in an undoable action. redo applies it to the model first, then
			// the action is registered, so a later undo removes the Picture again.
			Action addAction = new ActionAddElement(new Picture(picture));
        	addAction.redo(Elements.getModel());
        	UndoManager.getManager().addAction(addAction);
		}
	}
	
	/// Menu
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The options menu comes from a layout resource rather than a menu resource.
        inflater.inflate(R.layout.old_options_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for item ids not listed below, so those items fall back to the default
        // handling of the caller.
        boolean handled = false;
        
        switch (item.getItemId()) {
        
        case android.R.id.home:
			UserLogging.logNote("Shows credits");
			new DialogCredits(this).show();
			
			handled = true;
			break;
			
		case R.id.menu_undo:
			UserLogging.logNote("Undo triggered");
			// A successful undo vibrates for 100 ms; a false result shows a toast instead.
			if (UndoManager.getManager().undo()) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			} else {
				Toast.makeText(getContext(), R.string.options_undo_info, Toast.LENGTH_SHORT).show();
			}
			
			handled = true;
			break;
        case R.id.menu_redo:
        	UserLogging.logNote("Redo triggered");
			// Mirrors undo: a false result from redo shows the redo toast.
			if (UndoManager.getManager().redo()) {
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			} else {
				Toast.makeText(getContext(), R.string.options_redo_info, Toast.LENGTH_SHORT).show();
			}

			handled = true;
			break;
        case R.id.menu_lock:
        		// The item's icon and title show the action the next tap performs. Unlocking
        		// clears the flag and then opens DialogUnlock with the controller. Locking saves
        		// the metamodel from Elements.getModel(true) before setting the flag. The else-if
        		// branch covers every case not caught by the first test.
        		if(Configurations.LOCKED){
        			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        			item.setIcon(R.drawable.ic_options_menu_lock);
        			item.setTitle(R.string.options_lock);
        			Configurations.LOCKED = false;
        			new DialogUnlock(this, controller).show();
        			
        		}else if(Configurations.LOCKED == false){
        			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        			item.setIcon(R.drawable.ic_menu_button_edit_focused);
        			item.setTitle(R.string.options_unlock);
        			Metamodel.saveMetamodel(Elements.getModel(true));
        			Configurations.LOCKED = true;
        		}
        	
        		handled = true;
        		break;
			
		case R.id.menu_scroll:
			// The toggle is decided by the controller's current state class, not by a stored flag,
			// so the icon follows whatever state the controller is in.
			if (controller.getInputState() instanceof ScrollingState) {
				UserLogging.logNote("Scrolling disabled");
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				item.setIcon(R.drawable.ic_options_menu_scroll_default);
				// stop scrolling
				controller.handleMessage(InputController.MESSAGE_SCROLLING_DISABLED, null);
				Toast.makeText(getContext(), R.string.options_scroll_info_off, Toast.LENGTH_SHORT).show();
			} else {
				UserLogging.logNote("Scrolling enabled");
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				item.setIcon(R.drawable.ic_options_menu_scroll_selected);
				// start scrolling
				controller.handleMessage(InputController.MESSAGE_SCROLLING_ENABLED, null);
				Toast.makeText(getContext(), R.string.options_scroll_info_on, Toast.LENGTH_SHORT).show();
			}
			
			handled = true;
			break;
		case R.id.menu_save_load:
			{UserLogging.logNote("Menu - Save Menu pushed");
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			
			// The undo history is cleared before StoreActivity opens, so undo and redo cannot
			// reach past a save or load.
			UndoManager.getManager().clear();

			Intent intent = new Intent(getContext(), StoreActivity.class);
			startActivityForResult(intent, RESULT_LOAD_ACTIVITY);
			
			handled = true;
			break;
		}
		case R.id.menu_wizard:
		{
			UserLogging.logMenu("Menu - Wizard pushed");
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			
			Intent wizardIntent = new Intent(getContext(), WizardActivity.class);
			// The wizard uses the same request code as the store, so its type set or sketch
			// results go through the same onActivityResult branches.
			startActivityForResult(wizardIntent, RESULT_LOAD_ACTIVITY);
			
			
			handled = true;
			break;
		}
		case R.id.menu_clear_sketch:
			{
			UserLogging.logClick("Menu - Clear sketch pushed");
			((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			new DialogClear(this, controller).show();
			
			handled = true;
			break;
		}

			
		case R.id.menu_clear_all:
		{UserLogging.logNote("Menu - Clear all pushed");
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		// Clearing is done by the dialog together with the controller; this case only opens it.
		new DialogClearAll(this, controller).show();

		handled = true;
		break;
		}
		case R.id.menu_export:
		{UserLogging.logNote("Menu - Screenshot pushed");
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		// The export dialog receives the Editor view it renders from.
		new DialogExportImage(this, view).show();

		handled = true;
		break;
		}
		case R.id.menu_settings:
		{UserLogging.logNote("Menu - Settings pushed");
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		Intent i = new Intent(this, PrefsActivity.class);
    	// Settings are opened without a result, so nothing is reloaded when PrefsActivity returns.
    	startActivity(i);

		handled = true;
		break;
		}
		case R.id.menu_exit:
		{UserLogging.logNote("Menu - Exit pushed");
		// The metamodel is deleted before finish. onDestroy then still saves the sketch and the
		// type library before clearing them.
		Metamodel.deleteMetamodel();
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		this.finish();

		handled = true;
		break;
		}
		
        }
        // Returns true only for the item ids handled above.
        return handled;
    }
	
	/// Getters
	
	public static Context getContext() {
		// Returns the application context, not the activity, so it is not suitable for dialogs. It
		// throws NullPointerException if called before the first onCreate.
		return instance.getApplicationContext();
	}
	
	public static MainActivity getInstance() {
		// Returns the most recently created instance, or null before the first onCreate.
		return instance;
	}
	
	public InputController getController() {
		// Null until setup has run from onCreate.
		return controller;
	}
	
	/// Setup
	
	private void setup() {
		// setup assumes R.layout.old_main is already set; each cast requires the matching view
		// class in that layout.
		view = (Editor) findViewById(R.id.main_editor);
		
		// Menus
		MenuSymbolLinearLayout menuSymbol = (MenuSymbolLinearLayout) findViewById(R.id.main_menu_symbol);
		MenuScaleLinearLayout menuSymbolScale = (MenuScaleLinearLayout) findViewById(R.id.main_menu_scale);
		MenuPictureLinearLayout menuPicture = (MenuPictureLinearLayout) findViewById(R.id.main_menu_picure);
		MenuLinkLinearLayout menuLink = (MenuLinkLinearLayout) findViewById(R.id.main_menu_link);
		MenuTextBoxLinearLayout menuTextBox = (MenuTextBoxLinearLayout) findViewById(R.id.main_menu_textBox);
		MenuTextFieldLinearLayout menuTextField = (MenuTextFieldLinearLayout) findViewById(R.id.main_menu_textField);
		MenuAnnotationLinearLayout menuAnnotation = (MenuAnnotationLinearLayout) findViewById(R.id.main_menu_annotation);
		MenuZoomProgressBar progressBar = (MenuZoomProgressBar) findViewById(R.id.main_progressBar_zoom);
		
		// Listeners
		Elements.getModel().addListener(view);
		
		Elements.getModel().addListener(menuSymbol);
		Elements.getModel().addListener(menuSymbolScale);
		Elements.getModel().addListener(menuPicture);
		Elements.getModel().addListener(menuLink);
		Elements.getModel().addListener(menuTextBox);
		Elements.getModel().addListener(menuTextField);
		Elements.getModel().addListener(menuAnnotation);
		
		// Controller
		
		controller = new InputController();
		view.setController(controller);
		progressBar.setController(controller);
		menuSymbol.setController(controller);
		
		// Display sizes

		Display display = this.getWindowManager().getDefaultDisplay();
	    // The deprecated Display sizes give the full display size in pixels, which GlobalData
	    // stores; the zoom bar then listens to GlobalData.
	    int width = display.getWidth(); // deprecated
	    int height = display.getHeight(); // deprecated
	    
	    GlobalData.get().setDisplay(width, height);
	    GlobalData.get().addListener(progressBar);
		
		// Buttons in StandardMenu
		
		Button colorButton = (Button) findViewById(R.id.main_button_color);
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				UserLogging.logClick("Color selection button pushed");
				// The color dialog is built from the button's context; it is not handed the
				// controller.
				new DialogColor(v.getContext()).show();
			}
		});
		Button textFieldButton = (Button) findViewById(R.id.main_button_text_field);
		textFieldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Freefloating Textbox button pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// Dialogs that create or change elements receive the controller and act through
				// it.
				new DialogTextField(v.getContext(), controller).show();
			}
		});
		Button drawingAidButton = (Button) findViewById(R.id.main_button_drawing_aid);
		drawingAidButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Geometric Figures button pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogDrawingAid(v.getContext(), controller).show();
			}
		});
		Button imageButton = (Button) findViewById(R.id.main_button_image);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Camera button pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// mkdirs also creates missing parent directories, unlike the mkdir calls in
				// onCreate.
				File dir = new File(getExternalFilesDir(null), MainActivity.STATE_FOLDER);
				dir.mkdirs();
				// The millisecond timestamp makes each picture name distinct, for example
				// "pic1700000000000.jpg".
				picture = new File(dir, "pic" + System.currentTimeMillis() + ".jpg");
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write straight into picture. When the result
				// carries no data Uri, onActivityResult adds that file as written.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
				
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);                       

				Intent chooser = Intent.createChooser(intent, "Select Source");
				// The gallery pick intent is offered next to the camera in one chooser, so both
				// paths end in onActivityResult with RESULT_CAMERA.
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { galleryIntent });

				startActivityForResult(chooser, RESULT_CAMERA);
			}
		});
		
		// Buttons in TopMenu
		
		TypeListAdapter adapter = new TypeListAdapter(this, TypeLibrary.getLibrary().getAvailableTypes());
		
		ListView typeList = (ListView) findViewById(R.id.main_typelist_list);
		typeList.setAdapter(adapter);
		
		TypeLibrary.getLibrary().addListener(adapter);
		
		ButtonDeleteType deleteType = (ButtonDeleteType) findViewById(R.id.main_typelist_button_delete);
		// The delete-type button and the type proposal view share the controller; the proposal
		// view also listens to the library.
		deleteType.setController(controller);
		
		ViewTypeProposal proposalView = (ViewTypeProposal) findViewById(R.id.main_view_type_proposal);
		proposalView.setController(controller);
		TypeLibrary.getLibrary().addListener(proposalView);
		
		// Buttons in SymbolMenu
		
		Button menuSymbolAdd = (Button) findViewById(R.id.main_menu_button_add_type);
		menuSymbolAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logMenu("Add Type icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// The symbol, picture and link menus each open the same new-type dialog.
				new DialogNewType(v.getContext(), controller).show();
			}
		});
		Button menuSymbolTextBox = (Button) findViewById(R.id.main_menu_button_text_box_symbol);
		menuSymbolTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Add Textbox icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogTextBox(v.getContext(), controller).show();
			}
		});
		ToggleButton toggleButtonMerge = (ToggleButton) findViewById(R.id.main_menu_toggle_button_merge_symbol);
		toggleButtonMerge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// The checked state chooses the message: checking enables merge mode and
				// unchecking disables it.
				if (isChecked) {
					UserLogging.logClick("Merge icon activated");
					// start merging symbols
					controller.handleMessage(InputController.MESSAGE_MERGE_ENABLED, null);
				} else {
					UserLogging.logClick("Merge icon deactivated");
					// stop merging symbols
					controller.handleMessage(InputController.MESSAGE_MERGE_DISABLED, null);
				}
			}
		});
		Button menuSymbolDelete = (Button) findViewById(R.id.main_menu_delete_symbol);
		menuSymbolDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Symbol delete icon pushed");
				// delete selection
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		// Buttons in ScaleMenu
		Button menuScaleButton = (Button) findViewById(R.id.main_menu_scale_symbol);
		menuScaleButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				
				// Down starts scaling, each move sends the touch point, and up ends scaling. Other
				// actions return false, so they are not consumed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UserLogging.logClick("Symbol scaling started");
					// scaling starts
					controller.handleMessage(InputController.MESSAGE_SCALE_START, null);
					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					UserLogging.logClick("Symbol scaling ended");
					// scaling ends
					controller.handleMessage(InputController.MESSAGE_SCALE_STOP, null);
					handled = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// scaling changes
					controller.handleMessage(InputController.MESSAGE_SCALE_MOVE, new PointF(event.getX(), event.getY()));
					handled = true;
					break;
				}
				
				return handled;
			}
		});
		
		// Buttons in PictureMenu
		Button menuPictureType = (Button) findViewById(R.id.main_menu_button_add_type_picture);
		menuPictureType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logMenu("Picture Add Type icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogNewType(v.getContext(), controller).show();
			}
		});
		Button menuPictureTextBox = (Button) findViewById(R.id.main_menu_button_text_box_picture);
		menuPictureTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Picture textbox icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogTextBox(v.getContext(), controller).show();
			}
		});
		Button menuPictureAnnotate = (Button) findViewById(R.id.main_menu_button_annotation_picture);
		menuPictureAnnotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Picture annotation icon pushed");
				// Annotation mode toggles on the controller's current state class, like scrolling;
				// unlike the other buttons, this one gives no haptic feedback.
				if (controller.getInputState() instanceof AnnotationState) {
					// stop annotating
					controller.handleMessage(InputController.MESSAGE_ANNOTATE_DISABLED, null);
				} else {
					// start annotating
					controller.handleMessage(InputController.MESSAGE_ANNOTATE_ENABLED, null);
				}
			}
		});
		Button menuPictureDelete = (Button) findViewById(R.id.main_menu_delete_picture);
		menuPictureDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Picture delete icon pushed");
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		// Buttons in LinkMenu
		Button menuLinkType = (Button) findViewById(R.id.main_menu_button_add_type_link);
		menuLinkType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logMenu("Link Add Type icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				new DialogNewType(v.getContext(), controller).show();
			}
		});
		
		Button menuLinkEdit = (Button) findViewById(R.id.main_menu_button_edit_link);
		menuLinkEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Link appearance icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogEditLink(v.getContext(), controller).show();
			}
		});
		
		Button menuLinkCards = (Button) findViewById(R.id.main_menu_button_add_cardinalities);
		menuLinkCards.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// Cardinalities may only be edited once both symbols and the link of the selected
				// relation have types. Otherwise an information dialog is shown, and its OK button
				// only closes it.
				if (TypeLibrary.getLibrary().isSelectedRelationDefined()) {
					UserLogging.logMenu("Link Set Cardinalities icon pushed - ok");
					DialogEditCardinalities dec = new DialogEditCardinalities(v.getContext(), controller);
					dec.setupAndShow();
				} else {
					UserLogging.logMenu("Link Set Cardinalities icon pushed - invalid request");
					// The builder uses the activity instance, not getContext, since an AlertDialog
					// needs an activity context.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
					builder.setTitle("Not all parts of the relation are defined.");
					builder.setMessage("Please assign types to both symbols and the link before defining cardinalities.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					builder.show();
				}
			}
		});
		Button menuLinkDelete = (Button) findViewById(R.id.main_menu_delete_link);
		menuLinkDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Link delete icon pushed");
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		// Buttons in TextBoxMenu
		Button menuTextBoxEdit= (Button) findViewById(R.id.main_menu_button_edit_textBox);
		menuTextBoxEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Textbox Edit icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogEditTextBox(v.getContext(), controller).show();
			}
		});
		
		ToggleButton menuTextBoxHide= (ToggleButton) findViewById(R.id.main_menu_button_hide_textBox);
		menuTextBoxHide.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				UserLogging.logClick("Textbox Hide icon pushed");
				buttonView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				
				// toggle text box visibility
				controller.handleMessage(InputController.MESSAGE_HIDE_TEXTBOX, isChecked);
			}
		});
		
		Button menuTextBoxDelete = (Button) findViewById(R.id.main_menu_delete_textBox);
		menuTextBoxDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Textbox delete icon pushed");
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		// Buttons in FreeFloatingTextfieldMenu
		Button menuTextFieldEdit= (Button) findViewById(R.id.main_menu_button_edit_textField); 
		menuTextFieldEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Freefloat Textbox Edit icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				new DialogEditTextField(v.getContext(), controller).show();
			}
		});
		
		Button menuTextFieldDelete = (Button) findViewById(R.id.main_menu_delete_textField);
		menuTextFieldDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Freefloat Textbox Delete icon pushed");
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		// Buttons in AnnotationMenu
		Button menuAnnotationlName= (Button) findViewById(R.id.main_menu_button_name_annotation);
		menuAnnotationlName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Annotation Name icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// Naming an annotation goes through its own dialog with the controller.
				new DialogAnnotationName(v.getContext(), controller).show();
			}
		});
		
		Button menuAnnotationlTextBox = (Button) findViewById(R.id.main_menu_button_text_box_annotation);
		menuAnnotationlTextBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Annotation Textbox icon pushed");
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// The annotation menu reuses the same text box dialog as the symbol and picture
				// menus.
				new DialogTextBox(v.getContext(), controller).show();
			}
		});
		
		// Buttons in CopyMenu
		Button menuPictureCopy = (Button) findViewById(R.id.main_menu_button_copy_picture);
		menuPictureCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Picture Copy icon pushed");
				// copy picture
				controller.handleMessage(InputController.MESSAGE_COPY_PICTURE, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
		Button menuAnnotationDelete = (Button) findViewById(R.id.main_menu_delete_annotation);
		menuAnnotationDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.logClick("Annotation Delete icon pushed");
				// Annotation deletion uses the same selected-element delete message as the other
				// menus.
				controller.handleMessage(InputController.MESSAGE_DELETE_SELECTED_ELEMENT, null);
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		});
		
	}
	
}
