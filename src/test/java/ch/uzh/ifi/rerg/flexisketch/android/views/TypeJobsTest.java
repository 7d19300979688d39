/*
 * Robolectric tests of type handling that inherit the started app and its drawing, menu and dialog
 * helpers from AppDriver. Each test draws a square and defines it as type "Box", then checks the
 * type library, the elements and the kind of the last sent event. Two private helpers add what the
 * tests need beyond AppDriver: choosing from a list row's context menu, and sending a full window
 * drag sequence.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.AppDriver;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

/**
 * The type jobs from the app's start: defining types, recognition proposals and the
 * type list with its drag and drop.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeJobsTest extends AppDriver {

	@Test
	public void newTypeExistingTypeAndNameClash() {
		Model model = activity.getModel();
		square(20, 50, 50);
		defineType(45, 75, "Box");
		// Defining a new type sends a TYPE_ADDED event.
		assertEquals(EventEnum.TYPE_ADDED, lastSent());
		// Undone, the new type leaves the symbol and the library.
		menu(R.id.menu_undo);
		assertEquals("", ((ITypableElement) model.getElementsContainer().getElements().get(0)).getType());
		assertFalse(model.getTypeLibrary().containsSymbolType("Box"));
		// The type is redone before the second square is drawn, so "Box" is in the spinner.
		menu(R.id.menu_redo);
		square(20, 250, 50);

		// The second symbol takes the existing type from the spinner.
		tap(45, 275);
		// The tap before this hit the centre of the second square, which spans 20..70 by 250..300,
		// and selected it.
		click(R.id.main_menu_button_add_type);
		Spinner spinner = (Spinner) dialog().findViewById(R.id.dialog_new_type_spinner_types);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("Box", spinner.getSelectedItem());
		// Confirming with the preselected spinner entry gives the second symbol the existing type.
		clickInDialog(R.id.dialog_new_type_button_ok);
		assertEquals("Box", ((ITypableElement) model.getElementsContainer().getElements().get(1)).getType());

		// A link may not be named like a symbol type.
		stroke(45, 95, 45, 150, 45, 200, 45, 265);
		waitSketchEnd();
		Link link = null;
		for (IElement e : model.getElementsContainer().getElements()) {
			link = e instanceof Link ? (Link) e : link;
		}
		assertNotNull(link);
		// (45, 175) lies on that stroke, between the two squares.
		tap(45, 175);
		click(R.id.main_menu_button_add_type_link);
		type(R.id.dialog_new_type_edit, "Box");
		clickInDialog(R.id.dialog_new_type_button_ok);
		// The clash shows the alert message and leaves the link untyped, and no link type is
		// added.
		assertEquals(activity.getString(R.string.type_library_symbol_type_name_exists),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", link.getType());
		assertFalse(model.getTypeLibrary().containsLinkType("Box"));
	}
	@Test
	public void proposalTypesTheNewSymbol() {
		Model model = activity.getModel();
		square(20, 50, 50);
		defineType(45, 75, "Box");
		// A tap on empty canvas clears the selection before the next square is drawn.
		tap(140, 400);
		// A slightly larger square is offered the existing type, shown as "Box?" on the first
		// proposal button.
		square(20, 250, 52);

		Button first = (Button) activity.findViewById(R.id.main_view_type_proposal_text_first);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("Box?", first.getText().toString());
		click(R.id.main_view_type_proposal_text_first);
		assertEquals(EventEnum.TYPE_ADDED, lastSent());
		assertEquals(2, model.getElementsContainer().getElements().size());
		for (IElement e : model.getElementsContainer().getElements()) {
			assertEquals("Box", ((ITypableElement) e).getType());
		}
		// The drawn symbol becomes an example of the type.
		assertEquals(2, model.getTypeLibrary().getSymbols("Box").size());
		// Once the proposal is accepted, the button is hidden.
		assertEquals(View.INVISIBLE, first.getVisibility());
	}

	@Test
	public void typeListThumbnailDropInsertsDropOnDeleteRemoves() {
		Model model = activity.getModel();
		square(20, 50, 50);
		defineType(45, 75, "Box");
		tap(140, 400);

		ListView list = (ListView) activity.findViewById(R.id.main_typelist_list);
		// Measuring and laying out the list makes it create its row views, so getChildAt(0) is not
		// null.
		list.measure(0, 0);
		list.layout(0, 0, 100, 400);
		View item = list.getChildAt(0);
		TextView label = (TextView) item.findViewById(R.id.type_list_item_label);
		assertEquals("Box", label.getText().toString());
		// Index 1 of the compound drawables is the top one, the thumbnail above the label.
		assertNotNull(label.getCompoundDrawables()[1]);
		assertTrue(item.performLongClick());

		// Zoomed in twice and panned: the drop point counts in the sketch's coordinates.
		activity.getController().setScaleFactor(2);
		int[] at = new int[2];
		editor.getLocationInWindow(at);
		// The drop is 100, 300 from the editor's origin in the window. At scale 2 that is (50,
		// 150) in the sketch, the asserted centre within 2.
		drag("Box", at[0] + 100, at[1] + 300);
		assertEquals(EventEnum.ELEMENT_ADDED, lastSent());
		assertEquals(2, model.getElementsContainer().getElements().size());
		RectJ inserted = model.getElementsContainer().getElements().get(1).getBoundaries();
		assertEquals(50, inserted.centerX(), 2);
		assertEquals(150, inserted.centerY(), 2);

		View delete = activity.findViewById(R.id.main_typelist_button_delete);
		delete.getLocationInWindow(at);
		// A name that is no type is ignored.
		int events = sent.size();
		drag("Unknown", at[0] + delete.getWidth() / 2, at[1] + delete.getHeight() / 2);
		assertEquals(events, sent.size());
		drag("Box", at[0] + delete.getWidth() / 2, at[1] + delete.getHeight() / 2);
		assertEquals(EventEnum.TYPE_DELETED, lastSent());
		assertFalse(model.getTypeLibrary().containsSymbolType("Box"));
		// Deleting the type also empties the type list.
		assertEquals(0, list.getCount());
		// Its elements lose the type; undo gives it back.
		for (IElement e : model.getElementsContainer().getElements()) {
			assertEquals("", ((ITypableElement) e).getType());
		}
		menu(R.id.menu_undo);
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals("Box", ((ITypableElement) model.getElementsContainer().getElements().get(1)).getType());
	}

	@Test
	public void typeLibrarySaveClearLoadDelete() {
		Model model = activity.getModel();
		square(20, 50, 50);
		defineType(45, 75, "Box");
		tap(140, 400);
		// Path where saving under the name "shapes" is expected to write the library.
		File zip = new File(activity.getExternalFilesDir(null), "typelibraries/shapes.types.zip");

		click(R.id.main_typelist_button_store);
		Dialog library = dialog();
		// Saving with an empty name reports ERR_FILE_NAME_EMPTY.
		clickInDialog(R.id.type_set_button_save);
		assertEquals(UserMessage.MessageContent.ERR_FILE_NAME_EMPTY, lastMessage());
		type(R.id.type_set_editText_fileName, "shapes");
		clickInDialog(R.id.type_set_button_save);
		assertTrue(zip.exists());
		type(R.id.type_set_editText_fileName, "shapes");
		clickInDialog(R.id.type_set_button_save);
		// Saving a second time under the same name reports ERR_FILE_EXISTS.
		assertEquals(UserMessage.MessageContent.ERR_FILE_EXISTS, lastMessage());

		// Clearing needs a confirmation; afterwards both the library and the type list are empty.
		clickInDialog(R.id.dialog_type_library_button_clear);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
		assertEquals(0, ((ListView) activity.findViewById(R.id.main_typelist_list)).getCount());

		ListView stored = (ListView) library.findViewById(R.id.type_set_listView);
		// Context item 0 of the stored row, once confirmed, loads the library back.
		contextMenuItem(stored, 0, 0);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals(1, ((ListView) activity.findViewById(R.id.main_typelist_list)).getCount());
		// Loading it again over itself finds only duplicates.
		contextMenuItem(stored, 0, 0);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertEquals(UserMessage.MessageContent.WARN_DUPLICATES_NOT_LOADED, lastMessage());

		// Context item 1, once confirmed, deletes the file and its row.
		contextMenuItem(stored, 0, 1);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertFalse(zip.exists());
		assertEquals(0, stored.getCount());
	}

	/** Taps the row of the list and picks the item of the context menu that opens. */
	private static void contextMenuItem(ListView list, int row, int item) {
		// Layout is needed so the row views exist; idle after each click lets the next dialog
		// show.
		list.measure(0, 0);
		list.layout(0, 0, 300, 400);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		idle();
		// The options open as an AlertDialog list, and the item is picked by its position.
		ListView items = ((android.app.AlertDialog) dialog()).getListView();
		items.performItemClick(items.getChildAt(item), item, item);
		idle();
	}

	/** The window's drag of the type name, dropped at (x, y) in window coordinates. */
	private void drag(String type, float x, float y) {
		View root = activity.getWindow().getDecorView();
		ClipData data = ClipData.newPlainText("type", type);
		// STARTED, LOCATION, DROP and ENDED go to the decor view at the same point. All of them
		// carry the clip description, and only DROP carries the data.
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
			root.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, data.getDescription(),
					action == DragEvent.ACTION_DROP ? data : null, null, null, true));
		}
		idle();
	}
}
