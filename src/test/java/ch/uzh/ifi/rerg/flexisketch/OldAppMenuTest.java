/*
 * Builds a sketch with a link, a text box and one type, then works through the options menu
 * against that sketch. It exports a PNG, including a second export under the same name. It opens
 * credits from the action bar's home button, toggles a setting in the preferences screen, clears
 * the sketch and then everything, and exits.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogCredits;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Export image, credits, settings, clear sketch, clear all and exit.
 */
public class OldAppMenuTest extends OldAppTestBase {

	@Test
	public void exportCreditsSettingsClearAndExit() throws Exception {
		square(40, 100, 50);
		square(200, 100, 50);
		stroke(65, 125, 120, 125, 225, 125);
		tap(45, 105);
		click(R.id.main_menu_button_text_box_symbol);
		enter(R.id.dialog_edit_text_input, "Room", R.id.dialog_edit_text_button_ok);
		tap(45, 105);
		click(R.id.main_menu_button_add_type);
		enter(R.id.dialog_new_type_edit, "Room", R.id.dialog_new_type_button_ok);

		// The export is expected to be written to FlexiSketch/sketch.png under external storage,
		// and its file must not be empty.
		menu(R.id.menu_export);
		enter(R.id.dialog_export_image_edit, "sketch", R.id.dialog_export_image_button_ok);
		File png = new File(Environment.getExternalStorageDirectory(), "FlexiSketch/sketch.png");
		assertTrue(png.length() > 0);
		menu(R.id.menu_export);
		enter(R.id.dialog_export_image_edit, "sketch", R.id.dialog_export_image_button_ok);
		// A second export under the same name is refused with the "exists" toast. The dialog then
		// is dismissed by the test.
		assertEquals(activity.getString(R.string.dialog_export_image_exists), ShadowToast.getTextOfLatestToast());
		dialog().dismiss();

		// The action bar's home button: the icon's view group that takes the clicks
		View home = (View) activity.getWindow().getDecorView().findViewById(android.R.id.home).getParent().getParent();
		assertTrue(home.isEnabled());
		home.performClick();
		idle(0);
		assertTrue(dialog() instanceof DialogCredits);
		dialog().dismiss();

		// Robolectric only records the started settings intent, so PrefsActivity is built from
		// that intent by hand.
		menu(R.id.menu_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		PreferenceActivity prefs = Robolectric.buildActivity(PrefsActivity.class, settings).setup().get();
		assertTrue(Options.get().getRecognize());
		ListView list = prefs.getListView();
		// The preference's order is used as its row position, so clicking that row is expected to
		// flip recognize from true to false.
		int position = prefs.getPreferenceScreen().findPreference("recognize").getOrder();
		list.performItemClick(list.getChildAt(position), position, position);
		assertFalse(Options.get().getRecognize());

		menu(R.id.menu_clear_sketch);
		dialog().findViewById(R.id.dialog_clear_button_ok).performClick();
		assertEquals(0, Elements.getModel().getElements().size());
		// Clearing the sketch removes every element but is expected to keep the one type, Room.
		assertEquals(1, TypeLibrary.getLibrary().getAvailableTypes().size());
		menu(R.id.menu_clear_all);
		dialog().findViewById(R.id.dialog_clear_all_button_ok).performClick();
		assertEquals(0, TypeLibrary.getLibrary().getAvailableTypes().size());

		// Exit is expected to finish the activity.
		menu(R.id.menu_exit);
		assertTrue(activity.isFinishing());
	}
}
