/*
 * Draws a square and moves it, then undoes twice and redoes twice through the options menu. A
 * third undo or redo on an empty history is expected to show its notice toast.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Undo and redo from the options menu; an empty history gives its notice.
 */
public class OldAppUndoTest extends OldAppTestBase {

	@Test
	public void undoAndRedoDrawingAndMoving() {
		square(100, 100, 50);
		IElement symbol = Elements.getModel().getElements().get(0);
		tap(105, 105);
		// The drag runs from (105, 105) to (145, 165), a shift of 40 in x, so left moves from 100
		// to 140 (tolerance 0.5).
		drag(editor, 105, 105, 125, 125, 145, 165);
		assertEquals(140, symbol.getBoundaries().left, 0.5f);

		menu(R.id.menu_undo);
		assertEquals(100, symbol.getBoundaries().left, 0.5f);
		// The second undo removes the drawn square, so the third finds nothing left to undo.
		menu(R.id.menu_undo);
		assertFalse(Elements.getModel().containsElement(symbol));
		menu(R.id.menu_undo);
		assertEquals(activity.getString(R.string.options_undo_info), ShadowToast.getTextOfLatestToast());

		menu(R.id.menu_redo);
		// Redo brings back the same element object, then its move.
		assertTrue(Elements.getModel().containsElement(symbol));
		menu(R.id.menu_redo);
		assertEquals(140, symbol.getBoundaries().left, 0.5f);
		menu(R.id.menu_redo);
		assertEquals(activity.getString(R.string.options_redo_info), ShadowToast.getTextOfLatestToast());
	}
}
