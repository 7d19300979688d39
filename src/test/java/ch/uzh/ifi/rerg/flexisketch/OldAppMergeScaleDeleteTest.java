/*
 * Draws three squares, links the second to the third and labels the first. It merges the first
 * square into the second and checks that the label and the link follow the merged symbol. It then
 * scales the third square with its handle, and finally deletes the merged symbol together with its
 * link.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import org.junit.Test;

/**
 * Merge two symbols (its text box and links follow), scale one with the handle, delete one
 * with its links.
 */
public class OldAppMergeScaleDeleteTest extends OldAppTestBase {

	@Test
	public void mergeScaleAndDelete() {
		square(40, 100, 50);
		square(150, 100, 50);
		// The squares start at (40, 100), (150, 100) and (40, 250); this third one stays the
		// link's second symbol throughout.
		square(40, 250, 50);
		Symbol c = (Symbol) elements(Symbol.class).get(2);
		// Runs from the second square's center (175, 125) to the third's (65, 275).
		stroke(175, 125, 120, 200, 65, 275);
		tap(45, 105);
		click(R.id.main_menu_button_text_box_symbol);
		enter(R.id.dialog_edit_text_input, "a", R.id.dialog_edit_text_button_ok);
		// The label's position is kept so that the check after the merge can see the label did not
		// move.
		PointF label = ((TextBox) elements(TextBox.class).get(0)).getOrigin();

		tap(45, 105);
		click(R.id.main_menu_toggle_button_merge_symbol);
		// With merge on, tapping the second square joins the selected first one into it, leaving
		// two symbols. The survivor holds both strokes, owns the label and is the link's first
		// symbol.
		tap(160, 110);
		assertEquals(2, elements(Symbol.class).size());
		Symbol merged = (Symbol) elements(Symbol.class).get(1);
		assertEquals(2, merged.getPath().size());
		TextBox box = (TextBox) elements(TextBox.class).get(0);
		assertSame(merged, box.getParent());
		assertEquals(label, box.getOrigin());
		Link link = (Link) elements(Link.class).get(0);
		assertSame(merged, link.getFirstSymbol());
		assertSame(c, link.getSecondSymbol());

		tap(45, 255);
		View handle = activity.findViewById(R.id.main_menu_scale_symbol);
		// The handle is dragged 25 units in each direction, so the 50-wide square is expected to
		// grow to about 75 (tolerance 1).
		touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
		touch(handle, MotionEvent.ACTION_MOVE, 25, 25);
		touch(handle, MotionEvent.ACTION_UP, 25, 25);
		assertEquals(75, c.getBoundaries().width(), 1);

		tap(45, 105);
		assertSame(merged, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_delete_symbol);
		assertFalse(Elements.getModel().containsElement(merged));
		// Deleting the merged symbol is expected to remove its only link as well.
		assertEquals(0, elements(Link.class).size());
	}
}
