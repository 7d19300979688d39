/*
 * Goes through a type's life. It defines Door on one square, accepts the "Door?" proposal on a
 * second and inserts a third by dropping the type onto the editor. It then locks the sketch and
 * deletes Door by dropping it on the delete button. The static drop helper is reused by other
 * tests.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import org.junit.Test;

/**
 * Define a type, accept a recognition proposal, insert a type from the list by drag and drop,
 * delete the type by dropping it on the delete button (its metamodel node goes too).
 */
public class OldAppTypesTest extends OldAppTestBase {

	/** The drag the type list starts on a long press, as the drop target sees it. */
	static void drop(View target, String type, float x, float y) {
		// The type name travels as plain text. Only the DROP event carries the ClipData, while the
		// start and end events carry only its description.
		ClipData data = ClipData.newPlainText("type", type);
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
			target.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, data.getDescription(),
					action == DragEvent.ACTION_DROP ? data : null, null, null, false));
		}
		idle(0);
	}

	/**
	 * Counts the symbols whose type equals the given name.
	 */
	private static int typed(String type) {
		int n = 0;
		for (IElement e : elements(Symbol.class)) {
			n += e.getType().equals(type) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void defineProposeInsertAndDeleteAType() {
		square(40, 100, 50);
		tap(45, 105);
		click(R.id.main_menu_button_add_type);
		enter(R.id.dialog_new_type_edit, "Door", R.id.dialog_new_type_button_ok);
		assertEquals(1, typed("Door"));
		assertEquals(1, TypeLibrary.getLibrary().getSymbols("Door").size());

		// A second square, 60 wide, is expected to bring up the proposal button reading "Door?".
		// Pressing it types the square and adds it to the library.
		square(150, 250, 60);
		Button proposal = (Button) activity.findViewById(R.id.main_view_type_proposal_text_first);
		assertEquals(View.VISIBLE, proposal.getVisibility());
		assertEquals("Door?", proposal.getText().toString());
		proposal.performClick();
		idle(0);
		assertEquals(2, typed("Door"));
		assertEquals(2, TypeLibrary.getLibrary().getSymbols("Door").size());

		ListView list = (ListView) activity.findViewById(R.id.main_typelist_list);
		assertEquals("Door", list.getAdapter().getItem(0));
		// Waits 100 ms before the row is read. Index 1 of the row's drawables is the top one,
		// which is expected to hold an image.
		idle(100);
		TextView row = (TextView) list.getChildAt(0).findViewById(R.id.type_list_item_label);
		assertNotNull(row.getCompoundDrawables()[1]);
		drop(editor, "Door", 250, 350);
		assertEquals(3, typed("Door"));
		// The inserted symbol is the third one and must cover the drop point (250, 350).
		assertTrue(elements(Symbol.class).get(2).getBoundaries().contains(250, 350));

		menu(R.id.menu_lock);
		// Locking is expected to create the Door node in the metamodel, which the deletion below
		// removes again.
		assertNotNull(MMElements.getMetaModel().getSymbol("Door"));
		drop(activity.findViewById(R.id.main_typelist_button_delete), "Door", 10, 10);
		assertNull(TypeLibrary.getLibrary().getSymbols("Door"));
		assertEquals(0, typed("Door"));
		assertNull(MMElements.getMetaModel().getSymbol("Door"));
		// Deleting the type empties its library entry and its node, and is expected to leave no
		// Door symbols and an empty list.
		assertFalse(list.getAdapter().getCount() > 0);
	}
}
