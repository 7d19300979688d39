/*
 * Drives the wizard of the older app through one pass over a sketch of three symbols and one link.
 * The test draws them, opens the wizard from the menu, builds the wizard activity from the intent
 * the main activity asked for, and then answers each dialog in turn. The model's selected element
 * tells which element each wizard step is working on. So the asserts on it also check the order of
 * the visit: the symbols from the last in the model's list to the first, then the link.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogWizardLink;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogWizardSymbol;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The wizard walks the untyped symbols (delete, define, next), then the untyped link
 * (define), then shows its closing alert.
 */
public class OldAppWizardTest extends OldAppTestBase {

	/**
	 * Checks that the latest dialog is an alert with the given title, then presses the button
	 * given by which, a DialogInterface constant such as BUTTON_NEGATIVE.
	 */
	private static void alertButton(int which, String title) {
		AlertDialog alert = (AlertDialog) dialog();
		assertEquals(title, shadowOf(alert).getTitle().toString());
		alert.getButton(which).performClick();
		idle(0);
	}

	@Test
	public void wizardWalksSymbolsThenLinks() {
		square(40, 100, 50);
		square(200, 100, 50);
		square(200, 300, 50);
		// A stroke between the first two squares; the test expects it to become the only link,
		// read two lines below.
		stroke(65, 125, 120, 125, 225, 125);
		IElement a = elements(Symbol.class).get(0), b = elements(Symbol.class).get(1), c = elements(Symbol.class).get(2);
		Link link = (Link) elements(Link.class).get(0);

		menu(R.id.menu_wizard);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
		// The negative answer to the welcome alert finishes the wizard activity, yet the symbol
		// dialog is still shown right after, as the next lines check.
		alertButton(DialogInterface.BUTTON_NEGATIVE, "Welcome to the Wizard");
		assertTrue(wizard.isFinishing());

		DialogWizardSymbol symbols = (DialogWizardSymbol) dialog();
		// The symbol step starts at the third symbol, c. Deleting it and confirming in the Delete
		// Symbol alert removes it from the model and moves the selection on to b.
		assertSame(c, Elements.getModel().getSelectedElement());
		symbols.findViewById(R.id.wizard_delete_symbol_button).performClick();
		idle(0);
		alertButton(DialogInterface.BUTTON_NEGATIVE, "Delete Symbol");
		assertFalse(Elements.getModel().containsElement(c));

		assertSame(b, Elements.getModel().getSelectedElement());
		// Defining the type Door gives it to b, the selected symbol, and the selection moves on to
		// a.
		symbols.findViewById(R.id.wizard_add_symboltype_button).performClick();
		idle(0);
		enter(R.id.dialog_new_type_edit, "Door", R.id.dialog_new_type_button_ok);
		assertEquals("Door", b.getType());

		assertSame(a, Elements.getModel().getSelectedElement());
		// Next leaves a without a type, so its type stays the empty string. The End of Step
		// alert's positive button then leads to the link dialog.
		symbols.findViewById(R.id.wizard_next_button_1).performClick();
		idle(0);
		assertEquals("", a.getType());
		alertButton(DialogInterface.BUTTON_POSITIVE, "End of Step");

		DialogWizardLink links = (DialogWizardLink) dialog();
		assertSame(link, Elements.getModel().getSelectedElement());
		links.findViewById(R.id.wizard_add_linktype_button).performClick();
		idle(0);
		enter(R.id.dialog_new_type_edit, "has", R.id.dialog_new_type_button_ok);
		assertEquals("has", link.getType());
		// The positive button of the last alert closes the link dialog, which ends the wizard.
		alertButton(DialogInterface.BUTTON_POSITIVE, "Last Step: cardinalities");
		assertFalse(links.isShowing());
	}
}
