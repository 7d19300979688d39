/*
 * Runs one scenario on the editor. It draws two squares and a stroke between them, then selects
 * and drags the first symbol, zooms in by pinching, and turns scroll mode on and off, checking the
 * input state at each stage.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.controllers.states.ScrollingState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import org.junit.Test;

/**
 * Draw, link, select, move, pinch zoom and scroll mode on the Editor.
 */
public class OldAppEditorTest extends OldAppTestBase {

	@Test
	public void drawLinkSelectMoveZoomAndScroll() {
		square(40, 100, 50);
		square(200, 100, 50);
		// The stroke runs from the first square to the second, so it is expected to become a Link
		// whose first symbol is the first Symbol found.
		stroke(65, 125, 120, 125, 225, 125);
		assertEquals(2, elements(Symbol.class).size());
		Link link = (Link) elements(Link.class).get(0);
		IElement a = link.getFirstSymbol();
		assertSame(elements(Symbol.class).get(0), a);

		tap(50, 110);
		assertSame(a, Elements.getModel().getSelectedElement());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_symbol).getVisibility());
		RectF before = a.getBoundaries();
		drag(editor, 50, 110, 60, 120, 70, 140);
		// The drag from (50, 110) to (70, 140) moves by (20, 30), so the boundaries must shift by
		// that amount, within half a pixel.
		assertEquals(before.left + 20, a.getBoundaries().left, 0.5f);
		assertEquals(before.top + 30, a.getBoundaries().top, 0.5f);

		float width = a.getBoundaries().width();
		pinch(100, 300, 50, 250);
		assertTrue(GlobalData.get().getScaleFactor() > 1);
		assertTrue(a.getBoundaries().width() > width * 1.1f);
		// Pinch zooming must leave the controller in SelectState.
		assertTrue(activity.getController().getInputState() instanceof SelectState);

		menu(R.id.menu_scroll);
		assertTrue(activity.getController().getInputState() instanceof ScrollingState);
		before = a.getBoundaries();
		drag(editor, 300, 300, 310, 310, 320, 330);
		// In scroll mode, a drag that starts away from the symbol still shifts its boundaries by
		// 20 in x.
		assertEquals(before.left + 20, a.getBoundaries().left, 0.5f);
		menu(R.id.menu_scroll);
		assertTrue(activity.getController().getInputState() instanceof SelectState);
	}
}
