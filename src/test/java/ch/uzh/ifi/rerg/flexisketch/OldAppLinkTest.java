/*
 * Builds a two-square sketch joined by a stroke and drives the resulting link through the real UI,
 * using the touch, click and dialog helpers of OldAppTestBase. It first changes the link's arrows
 * in its edit dialog. It then types both end symbols and the link, and enters cardinalities, which
 * it reads back from the link's first connection in the metamodel.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.PointF;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;

import org.junit.Test;

/**
 * A link's appearance through DialogEditLink, and the cardinalities of its typed relation
 * through DialogEditCardinalities.
 */
public class OldAppLinkTest extends OldAppTestBase {

	/**
	 * Selects whatever lies at (x, y), presses the given type button and confirms the new-type
	 * dialog with the text, so the button decides whether a symbol or a link gets typed.
	 */
	private void type(float x, float y, int button, String type) {
		tap(x, y);
		click(button);
		enter(R.id.dialog_new_type_edit, type, R.id.dialog_new_type_button_ok);
	}

	@Test
	public void linkAppearanceAndCardinalities() {
		square(40, 100, 50);
		square(200, 100, 50);
		// Runs from the first square's center (40 + 25, 100 + 25) to the second's (200 + 25, 100 +
		// 25), so the stroke ends on both squares and is expected to become the one link.
		stroke(65, 125, 120, 125, 225, 125);
		Link link = (Link) elements(Link.class).get(0);
		PointF handle = link.getOrigin();

		// Tapping the link's own origin is how the test selects it, and the assertion checks that
		// the tap hit the link rather than a square.
		tap(handle.x, handle.y);
		assertSame(link, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_button_edit_link);
		dialog().findViewById(R.id.dialog_edit_link_button_arrow).performClick();
		dialog().findViewById(R.id.dialog_edit_link_button_ok).performClick();
		// A single press on the arrow button is expected to give an open arrow at the end only.
		assertEquals(LinkAppearance.ArrowType.OPEN, link.getAppearance().getEndArrow());
		assertEquals(LinkAppearance.ArrowType.NONE, link.getAppearance().getStartArrow());

		type(45, 105, R.id.main_menu_button_add_type, "Room");
		type(205, 105, R.id.main_menu_button_add_type, "Door");
		type(handle.x, handle.y, R.id.main_menu_button_add_type_link, "has");
		assertEquals("has", link.getType());

		tap(handle.x, handle.y);
		click(R.id.main_menu_button_add_cardinalities);
		Dialog d = dialog();
		// The ids and the values are paired by index: from min 1, from max 1, to min 0, to max 5.
		int[] fields = {R.id.dialog_edit_cardinalities_from_min, R.id.dialog_edit_cardinalities_from_max,
				R.id.dialog_edit_cardinalities_to_min, R.id.dialog_edit_cardinalities_to_max};
		String[] values = {"1", "1", "0", "5"};
		for (int i = 0; i < 4; i++) {
			((EditText) d.findViewById(fields[i])).setText(values[i]);
		}
		d.findViewById(R.id.dialog_edit_cardinalities_button_ok).performClick();
		// The link type "has" exists in the metamodel only after the typing above, and its first
		// connection is the Room-to-Door one.
		MMLinkConnection connection = MMElements.getMetaModel().getLink("has").getConnections().get(0);
		assertEquals("Room", connection.getFromNodeType().getType());
		assertEquals(1, connection.getFromMax());
		assertEquals(5, connection.getToMax());
		assertTrue(connection.isToMaxByUser());
	}
}
