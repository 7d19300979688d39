/*
 * Adds a text box to a symbol, then selects it, edits it and hides it. It also adds a free text
 * field from its own button and edits it. Each element is selected by tapping the center of its
 * bounds.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import org.junit.Test;

/**
 * A text box on a symbol (add, edit, hide) and a free text field (add, edit).
 */
public class OldAppTextTest extends OldAppTestBase {

	/**
	 * Tapping the center of the element's bounds is what selects it.
	 */
	private void tapOn(RectF r) {
		tap(r.centerX(), r.centerY());
	}

	@Test
	public void textBoxAndTextField() {
		square(100, 100, 60);
		Symbol symbol = (Symbol) elements(Symbol.class).get(0);
		// (110, 110) lies inside the square that spans 100 to 160.
		tap(110, 110);
		click(R.id.main_menu_button_text_box_symbol);
		enter(R.id.dialog_edit_text_input, "Door", R.id.dialog_edit_text_button_ok);
		TextBox box = (TextBox) elements(TextBox.class).get(0);
		assertSame(symbol, box.getParent());

		tapOn(box.getBoundaries());
		assertSame(box, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_button_edit_textBox);
		// The edit dialog is expected to open with the current text, Door.
		assertEquals("Door", ((EditText) dialog().findViewById(R.id.dialog_edit_text_input)).getText().toString());
		enter(R.id.dialog_edit_text_input, "Gate", R.id.dialog_edit_text_button_ok);
		assertEquals("Gate", box.getText());
		click(R.id.main_menu_button_hide_textBox);
		assertTrue(box.isHidden());

		// The text field button is pressed with no tap first and opens the text dialog directly.
		click(R.id.main_button_text_field);
		enter(R.id.dialog_edit_text_input, "Note", R.id.dialog_edit_text_button_ok);
		TextField field = (TextField) elements(TextField.class).get(0);
		assertEquals("Note", field.getText());
		tapOn(field.getBoundaries());
		assertSame(field, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_button_edit_textField);
		enter(R.id.dialog_edit_text_input, "Memo", R.id.dialog_edit_text_button_ok);
		assertEquals("Memo", field.getText());
	}
}
