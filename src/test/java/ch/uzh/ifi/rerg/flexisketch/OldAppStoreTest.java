/*
 * Covers the store screen: saving the sketch as a zip, listing it, loading it back and deleting
 * it. openStore turns the main activity's request into a StoreActivity built by Robolectric, and
 * contextMenu picks an entry for the first stored sketch. The load result goes back to the main
 * activity by hand.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Save the sketch as a zip, list it, load it back into the editor and delete it.
 */
public class OldAppStoreTest extends OldAppTestBase {

	/**
	 * Set by openStore and read by contextMenu and the test; each openStore replaces it with a new
	 * StoreActivity.
	 */
	private ActivityController<StoreActivity> store;

	/**
	 * Robolectric records the started store intent without launching it, so the StoreActivity is
	 * built from that intent here.
	 */
	private void openStore() {
		menu(R.id.menu_save_load);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		store = Robolectric.buildActivity(StoreActivity.class, intent).setup();
	}

	/** Taps the stored sketch in the list and picks the context menu entry. */
	private void contextMenu(int entry) {
		// Waits 100 ms so that the list can fill before its first row is clicked. The click is
		// expected to open an AlertDialog whose item index picks the action: 0 loads and 1
		// deletes, as used below.
		ListView list = (ListView) store.get().findViewById(R.id.store_listView);
		idle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle(0);
		AlertDialog menu = (AlertDialog) dialog();
		menu.getListView().performItemClick(null, entry, entry);
		idle(0);
	}

	@Test
	public void saveListLoadAndDelete() throws Exception {
		square(40, 300, 50);
		tap(45, 305);
		click(R.id.main_menu_button_add_type);
		enter(R.id.dialog_new_type_edit, "Door", R.id.dialog_new_type_button_ok);
		insertPicture(40, 30);
		openStore();

		store.get().findViewById(R.id.store_button_save).performClick();
		// Saving with an empty name is refused with the empty-name toast.
		assertEquals(store.get().getString(R.string.store_info_empty_name), ShadowToast.getTextOfLatestToast());
		((EditText) store.get().findViewById(R.id.store_editText_fileName)).setText("plan");
		((EditText) store.get().findViewById(R.id.store_editText_authorName)).setText("Ann");
		store.get().findViewById(R.id.store_button_save).performClick();
		// With a name and an author, the save is expected to write plan.zip into the app's
		// external files directory.
		File zip = new File(activity.getExternalFilesDir(null), "plan.zip");
		List<String> entries = new ArrayList<String>();
		for (java.util.zip.ZipEntry e : Collections.list(new ZipFile(zip).entries())) {
			entries.add(e.getName());
		}
		String picture = ((Picture) elements(Picture.class).get(0)).getFileName();
		// The zip must hold the three XML parts and the picture's file. The entry list is the
		// failure message.
		assertTrue(entries.toString(), entries.containsAll(java.util.Arrays.asList("editor.xml", "typeSet.xml", "metamodel.xml", picture)));
		ListView list = (ListView) store.get().findViewById(R.id.store_listView);
		assertEquals("plan", list.getAdapter().getItem(0));
		((EditText) store.get().findViewById(R.id.store_editText_fileName)).setText("plan");
		// Saving again under the same name is expected to leave one list entry.
		store.get().findViewById(R.id.store_button_save).performClick();
		assertEquals(1, list.getAdapter().getCount());

		menu(R.id.menu_clear_all);
		dialog().findViewById(R.id.dialog_clear_all_button_ok).performClick();
		assertEquals(0, Elements.getModel().getElements().size());
		contextMenu(0);
		// Load ends the store with result code 2. The main activity's handler receives that code
		// and the store's result intent, and is expected to restore the type, the library entry
		// and the 40-wide picture.
		assertEquals(2, shadowOf(store.get()).getResultCode());
		shadowOf(activity).receiveResult(new Intent(activity, StoreActivity.class), 2, shadowOf(store.get()).getResultIntent());
		idle(0);
		assertEquals("Door", elements(Symbol.class).get(0).getType());
		assertEquals(1, TypeLibrary.getLibrary().getSymbols("Door").size());
		assertEquals(40, ((Picture) elements(Picture.class).get(0)).getImageDimension().width());

		openStore();
		contextMenu(1);
		// The delete entry is expected to remove the zip and empty the list.
		assertFalse(zip.exists());
		assertEquals(0, ((ListView) store.get().findViewById(R.id.store_listView)).getAdapter().getCount());
	}
}
