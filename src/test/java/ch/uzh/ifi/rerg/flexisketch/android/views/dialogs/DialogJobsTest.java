/*
 * Robolectric tests through AppDriver of the menu and action-bar jobs that open a dialog: credits,
 * clearing the sketch or everything, image export and the survey. Each test presses the item, acts
 * in the dialog and then checks the model, the latest toast, the exported file or a hidden
 * preference.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.AppDriver;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

/**
 * Jobs of the options menu and the action bar that end in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest extends AppDriver {

	@Test
	public void homeShowsCredits() {
		// The home item of the action bar opens the credits dialog.
		menu(android.R.id.home);
		Dialog dialog = dialog();
		assertTrue(dialog instanceof DialogCredits);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_credits_text)).getText().toString()
				.startsWith(activity.getString(R.string.app_name)));
		clickInDialog(R.id.dialog_credits_button_ok);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clearSketchKeepsTypesClearAllDoesNot() {
		Model model = activity.getModel();
		square(100, 100, 80);
		defineType(140, 140, "Box");
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));

		// Clearing the sketch empties the elements but keeps the type library.
		menu(R.id.menu_clear_sketch);
		clickInDialog(R.id.dialog_clear_button_ok);
		assertTrue(model.getElementsContainer().getElements().isEmpty());
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		// The undo history goes with the sketch.
		menu(R.id.menu_undo);
		// With the history gone, undo only shows its info toast.
		assertEquals(activity.getString(R.string.options_undo_info), ShadowToast.getTextOfLatestToast());

		square(100, 100, 80);
		// Clear-all empties both the elements and the type library.
		menu(R.id.menu_clear_all);
		clickInDialog(R.id.dialog_clear_all_button_ok);
		assertTrue(model.getElementsContainer().getElements().isEmpty());
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportImageWithEmptyAndExistingName() throws Exception {
		square(100, 100, 80);
		File png = new File(Environment.getExternalStorageDirectory(), "FlexiSketch/plan.png");

		menu(R.id.menu_export);
		Dialog dialog = dialog();
		// With an empty name the toast appears and the dialog stays open.
		clickInDialog(R.id.dialog_export_image_button_ok);
		assertEquals(activity.getString(R.string.dialog_export_image_empty_string), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		type(R.id.dialog_export_image_edit, "plan");
		clickInDialog(R.id.dialog_export_image_button_ok);
		byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The whole sketch with a margin of 30 on each side
		assertTrue(image.getWidth() >= 140 && image.getWidth() < 160);
		// Pixel (5, 5) is in the margin, so it holds the white background.
		assertEquals(0xFFFFFFFF, image.getPixel(5, 5));
		// The square's stroke crosses the middle of its left side.
		boolean inked = false;
		// The left side sits about 30 pixels in, so columns 20 to 39 of the middle row should
		// contain ink.
		for (int x = 20; x < 40; x++) {
			inked |= image.getPixel(x, image.getHeight() / 2) != 0xFFFFFFFF;
		}
		assertTrue(inked);
		// The sketch is back in its place.
		assertEquals(100, activity.getModel().getElementsContainer().getSketchDimensions(1).left, 3);

		menu(R.id.menu_export);
		// A second export under the same name is refused with the exists toast.
		type(R.id.dialog_export_image_edit, "plan");
		clickInDialog(R.id.dialog_export_image_button_ok);
		assertEquals(activity.getString(R.string.dialog_export_image_exists), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void surveyOnTheSixthStartAndNeverAgain() {
		// The first start is the test's own.
		for (int i = 0; i < 5; i++) {
			assertFalse(dialog() instanceof DialogSurvey);
			// Each pass checks that the current start shows no survey and then starts the app
			// again, so the loop ends on the sixth start.
			start();
		}
		Dialog dialog = dialog();
		assertTrue(dialog instanceof DialogSurvey && dialog.isShowing());
		clickInDialog(R.id.dialog_survey_button_never);
		// "Never" stores -1 in the hidden survey preference.
		assertEquals(-1, activity.getHiddenPreference("survey"));
		MainActivity sixth = activity;
		// The seventh start shows no survey.
		start();
		assertFalse(dialog() instanceof DialogSurvey);

		// The menu and dialog helpers act on the activity field, so pointing it back at the sixth
		// start checks that the menu still opens the survey after "never".
		activity = sixth;
		menu(R.id.menu_survey);
		assertTrue(dialog() instanceof DialogSurvey);
	}
}
