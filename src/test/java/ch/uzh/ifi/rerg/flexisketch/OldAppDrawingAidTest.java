/*
 * Drives the app through helpers inherited from OldAppTestBase. It picks red and the thick stroke
 * in the colour dialog, chooses the rectangle drawing aid, drags on the editor and checks the
 * symbol that results.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import org.junit.Test;

/**
 * Colour and stroke width, then a rectangle from the drawing aid.
 */
public class OldAppDrawingAidTest extends OldAppTestBase {

	@Test
	public void colourAndDrawingAidMakeARedRectangleSymbol() {
		click(R.id.main_button_color);
		dialog().findViewById(R.id.dialog_color_button_red).performClick();
		dialog().findViewById(R.id.dialog_color_button_stroke_thick).performClick();
		dialog().findViewById(R.id.dialog_color_button_ok).performClick();

		click(R.id.main_button_drawing_aid);
		dialog().findViewById(R.id.dialog_drawing_aid_button_rectangle).performClick();
		dialog().findViewById(R.id.dialog_drawing_aid_button_ok).performClick();
		drag(editor, 100, 100, 150, 130, 200, 160);

		Symbol symbol = (Symbol) elements(Symbol.class).get(0);
		RectF b = symbol.getBoundaries();
		// The drag runs from (100, 100) through (150, 130) to (200, 160), and the rectangle is
		// expected to span exactly its first and last points.
		assertEquals(new RectF(100, 100, 200, 160).toShortString(), b.toShortString());
		Paint paint = symbol.getPath().get(0).getPaint();
		assertEquals(Color.RED, paint.getColor());
		// The thick stroke is expected to give a width of exactly 8.
		assertEquals(8f, paint.getStrokeWidth(), 0f);
	}
}
