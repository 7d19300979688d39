/*
 * Walks the lock cycle on a typed Room–Door sketch. With the lock on, new elements that break the
 * typed rules are expected in red. Unlocking offers two buttons: drop removes those elements, and
 * update keeps them and widens the metamodel. A second test checks typing and labelling a new
 * symbol whose type had no element when the lock was set.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import org.junit.Test;

/**
 * Lock the metamodel, break its rules (marked red), unlock and drop the changes, then break
 * them again and adopt them into the metamodel.
 */
public class OldAppLockTest extends OldAppTestBase {

	/**
	 * Selects at (x, y), presses the type button and confirms the new-type dialog with the given
	 * name.
	 */
	private void type(float x, float y, int button, String type) {
		tap(x, y);
		click(button);
		enter(R.id.dialog_new_type_edit, type, R.id.dialog_new_type_button_ok);
	}

	@Test
	public void lockMarksBreaksAndUnlockDropsOrAdopts() {
		square(40, 100, 50);
		square(200, 100, 50);
		// Draws a third square centered at (225, 275). It is typed Door below, so it becomes a
		// second target for Room.
		square(200, 250, 50);
		stroke(65, 125, 120, 125, 225, 125);
		type(45, 105, R.id.main_menu_button_add_type, "Room");
		type(205, 105, R.id.main_menu_button_add_type, "Door");
		type(205, 255, R.id.main_menu_button_add_type, "Door");
		Link first = (Link) elements(Link.class).get(0);
		type(first.getOrigin().x, first.getOrigin().y, R.id.main_menu_button_add_type_link, "has");

		// The lock menu item toggles the lock: this first press sets Configurations.LOCKED, the
		// press at 122 clears it, and the press at 134 clears it again after the one at 129 set
		// it.
		menu(R.id.menu_lock);
		assertTrue(Configurations.LOCKED);
		// Runs from the Room center (65, 125) to the lower Door center (225, 275). The new link is
		// expected to take type has and to be marked red, because Room already uses its one has
		// link.
		stroke(65, 125, 150, 200, 225, 275);
		Link second = (Link) elements(Link.class).get(1);
		assertEquals("has", second.getType());
		assertEquals(Color.RED, second.getAppearance().getLineColor());
		// A text box added to the Room symbol under the lock is also expected in red.
		tap(45, 105);
		click(R.id.main_menu_button_text_box_symbol);
		enter(R.id.dialog_edit_text_input, "big", R.id.dialog_edit_text_button_ok);
		assertEquals(Color.RED, ((TextBox) elements(TextBox.class).get(0)).getTextColor());

		menu(R.id.menu_lock);
		assertFalse(Configurations.LOCKED);
		// Drop is expected to remove both marked elements and to return the first link to black.
		dialog().findViewById(R.id.dialog_unlock_button_drop).performClick();
		assertFalse(Elements.getModel().containsElement(second));
		assertEquals(0, elements(TextBox.class).size());
		assertEquals(Color.BLACK, first.getAppearance().getLineColor());

		menu(R.id.menu_lock);
		// Taps at a point outside all three squares, whose lowest edge is at y 300.
		tap(150, 420);
		stroke(65, 125, 150, 200, 225, 275);
		second = (Link) elements(Link.class).get(1);
		assertEquals(Color.RED, second.getAppearance().getLineColor());
		menu(R.id.menu_lock);
		// Update keeps the marked link and turns it black. It also raises the connection's to max
		// to 2, since one Room now has two Door links.
		dialog().findViewById(R.id.dialog_unlock_button_update).performClick();
		assertEquals(Color.BLACK, second.getAppearance().getLineColor());
		assertEquals(2, MMElements.getMetaModel().getLink("has").getConnections().get(0).getToMax());
	}

	@Test
	public void labelOnATypeNoElementHadAtTheLock() {
		square(40, 100, 50);
		type(45, 105, R.id.main_menu_button_add_type, "Hinge");
		tap(45, 105);
		click(R.id.main_menu_delete_symbol);
		menu(R.id.menu_lock);
		square(200, 100, 50);
		tap(205, 105);
		click(R.id.main_menu_button_add_type);
		// Presses OK without typing a name. The assertion expects the new symbol to get Hinge, the
		// only type defined in this test.
		dialog().findViewById(R.id.dialog_new_type_button_ok).performClick();
		assertEquals("Hinge", elements(Symbol.class).get(0).getType());
		tap(205, 105);
		click(R.id.main_menu_button_text_box_symbol);
		enter(R.id.dialog_edit_text_input, "pin", R.id.dialog_edit_text_button_ok);
		// Labelling under the lock still stores the text on a symbol of that type.
		assertEquals("pin", ((TextBox) elements(TextBox.class).get(0)).getText());
	}
}
