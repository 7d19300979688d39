/*
 * Drives the newest app's menus shown beside a selected symbol, link, picture, text box or text
 * field, along with its options menu, through the real buttons and dialogs. Most tests build a
 * small sketch, tap an element to select it and press a button of its menu. They then check the
 * model, the last event sent towards the network and often the drawn pixels. Many end with an undo
 * or redo to show that the change went through the history. twoLinkedSquares gives several tests
 * the same start: two symbols and one link.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the context menus, the text tools and the options menu of the newest app, driven
 * through its activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContextMenuJobsTest extends AppDriver {

	/** Two squares, side 60, at x 20 and 200, linked; the link's middle is at (140, 130). */
	private void twoLinkedSquares() {
		square(20, 100, 60);
		square(200, 100, 60);
		// The stroke starts in the first square, x 20 to 80, and ends in the second, x 200 to 260,
		// so it becomes the link. waitSketchEnd ends the sketch, as square does for its own
		// stroke.
		stroke(50, 130, 140, 130, 230, 130);
		waitSketchEnd();
	}

	@Test
	public void mergeToggleThenTapOnASecondSymbolMergesThem() {
		twoLinkedSquares();
		// The third square spans 100 to 160 across and 250 to 310 down, below the gap between the
		// first two.
		square(100, 250, 60);
		// Its id is kept so that the text box's parent can be checked against it after the undo.
		UUID third = all(Symbol.class).get(2).getServerID();
		// The third gets a text box and a link from the first.
		tap(130, 280);
		click(R.id.main_menu_button_text_box_symbol);
		enterText("c");
		// The stroke runs from the first square at (50, 140) to the third at (130, 280), adding a
		// second link.
		stroke(50, 140, 90, 210, 130, 280);
		waitSketchEnd();
		assertEquals(2, all(Link.class).size());
		tap(130, 280);
		// With the third symbol selected, the merge toggle waits for a tap on another symbol; the
		// tap on the first then merges the two.
		ToggleButton merge = (ToggleButton) activity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
		merge.performClick();
		assertTrue(merge.isChecked());
		tap(50, 130);

		assertEquals(EventEnum.ELEMENT_MERGED, lastSent());
		assertEquals(2, all(Symbol.class).size());
		// The merged symbol keeps both paths. Its bounds are the union of the first square and the
		// third: 20 to 160 across and 100 to 310 down.
		Symbol merged = all(Symbol.class).get(1);
		assertEquals(2, merged.getPath().size());
		assertEquals(new RectJ(20, 100, 160, 310), merged.getBoundaries());
		// The link to the second square starts at the merged symbol, the link between the merged two is gone.
		assertEquals(1, all(Link.class).size());
		assertEquals(merged.getServerID(), all(Link.class).get(0).getFrom());
		// The text box of the third symbol now belongs to the merged symbol.
		assertEquals(merged.getServerID(), all(TextBox.class).get(0).getParent());
		tap(130, 280);
		assertSame(merged, elements().getSelectedElement());
		// Selecting the merged symbol again shows the toggle unticked.
		assertFalse(merge.isChecked());

		// One undo brings back all three symbols, both links and the text box's old parent.
		menu(R.id.menu_undo);
		assertEquals(3, all(Symbol.class).size());
		assertEquals(2, all(Link.class).size());
		assertEquals(third, all(TextBox.class).get(0).getParent());
	}

	@Test
	public void dragOnTheScaleHandleResizesTheSymbolUndoably() {
		square(100, 100, 60);
		tap(130, 130);
		View handle = activity.findViewById(R.id.main_menu_scale_symbol);
		assertTrue(handle.isShown());
		// Touch positions on the handle are relative to the handle view. A move of (40, 30)
		// enlarges the symbol from 60 by 60 to 100 by 90, with its top left corner staying at
		// (100, 100).
		touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
		touch(handle, MotionEvent.ACTION_MOVE, 40, 30);
		touch(handle, MotionEvent.ACTION_UP, 40, 30);
		idle();

		assertEquals(new RectJ(100, 100, 200, 190), all(Symbol.class).get(0).getBoundaries());
		assertEquals(EventEnum.ELEMENT_MODIFIED, lastSent());
		menu(R.id.menu_undo);
		assertEquals(new RectJ(100, 100, 160, 160), all(Symbol.class).get(0).getBoundaries());
	}

	@Test
	public void deleteButtonsOfTheContextMenusRemoveTheirElement() {
		twoLinkedSquares();
		tap(50, 130);
		click(R.id.main_menu_button_text_box_symbol);
		enterText("box");
		click(R.id.main_button_text_field);
		enterText("field");
		// Five elements: the two squares, the link, the text box and the text field.
		assertEquals(5, elements().getElements().size());

		TextField field = all(TextField.class).get(0);
		tap(field.getBoundaries().centerX(), field.getBoundaries().centerY());
		click(R.id.main_menu_delete_textField);
		TextBox box = all(TextBox.class).get(0);
		tap(box.getBoundaries().centerX(), box.getBoundaries().centerY());
		click(R.id.main_menu_delete_textBox);
		assertTrue(all(TextField.class).isEmpty());
		assertTrue(all(TextBox.class).isEmpty());

		// (140, 130) is the link's middle. After the link is deleted, the same stroke draws a new
		// one.
		tap(140, 130);
		click(R.id.main_menu_delete_link);
		assertTrue(all(Link.class).isEmpty());
		stroke(50, 130, 140, 130, 230, 130);
		waitSketchEnd();
		// A symbol goes with its link and the text boxes of both.
		tap(140, 130);
		click(R.id.main_menu_button_text_box_link);
		enterText("link");
		tap(230, 130);
		click(R.id.main_menu_button_text_box_symbol);
		enterText("second");
		// Deleting the second symbol removes the link from the container, and the loop allows only
		// hidden elements besides the remaining symbol. Undo shows all five elements again, each
		// visible.
		click(R.id.main_menu_delete_symbol);
		assertEquals(EventEnum.ELEMENT_DELETED, lastSent());
		assertEquals(1, all(Symbol.class).size());
		assertTrue(all(Link.class).isEmpty());
		for (IElement e : elements().getElements()) {
			assertTrue(e instanceof Symbol || !e.isVisible());
		}
		assertFalse(visible(R.id.main_menu_symbol));
		menu(R.id.menu_undo);
		assertEquals(5, elements().getElements().size());
		for (IElement e : elements().getElements()) {
			assertTrue(e.isVisible());
		}
	}

	@Test
	public void copyButtonAndDraggedRectangleCopyPartOfAPicture() throws Exception {
		// A picture as the camera leaves it, 100 x 80 pixels: the left half red, the right half blue.
		Bitmap image = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 80; y++) {
				image.setPixel(x, y, Color.RED);
			}
		}
		// The activity reads the picture from this temp file for SELECT_PICTURE_REQUEST. Calling
		// onActivityResult directly skips the chooser.
		File file = new File(DataManager.getTempDir(activity.getExternalFilesDir(null), false), "tempImageFile.tmp");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		activity.onActivityResult(MainActivityGUI.SELECT_PICTURE_REQUEST, Activity.RESULT_OK, null);
		idle();
		Picture picture = all(Picture.class).get(0);
		RectJ r = picture.getBoundaries();
		assertEquals(100, r.width(), 0);

		tap(r.centerX(), r.centerY());
		assertTrue(visible(R.id.main_menu_picure));
		click(R.id.main_menu_button_copy_picture);
		// With the copy button pressed, the stroke's first and last points span the rectangle:
		// from 10 inside the left and top to 70 from the left and 10 above the bottom, so the copy
		// is 60 wide.
		stroke(r.left + 10, r.top + 10, r.left + 70, r.bottom - 10);

		assertEquals(2, all(Picture.class).size());
		Picture copy = all(Picture.class).get(1);
		assertEquals(new RectJ(r.left + 10, r.top + 10, r.left + 70, r.bottom - 10), copy.getBoundaries());
		Bitmap part = ConverterBitmap.getBitmapFromBase64(copy.getImageBase64());
		assertEquals(60, part.getWidth());
		// In the 60-pixel copy, x 30 comes from picture x 40, still in the red half, and x 50 from
		// picture x 60, in the blue half.
		assertEquals(Color.RED, part.getPixel(30, 10));
		assertEquals(Color.BLUE, part.getPixel(50, 10));
		// The copy is selected after it is made, so the picture menu's delete removes the copy and
		// leaves the original.
		assertSame(copy, elements().getSelectedElement());
		click(R.id.main_menu_delete_picture);
		assertEquals(1, all(Picture.class).size());

		// A rectangle around the whole picture copies all of it.
		tap(r.centerX(), r.centerY());
		click(R.id.main_menu_button_copy_picture);
		// The rectangle reaches 10 beyond each side, yet the copy is the full 100 pixels wide, no
		// wider than the picture.
		stroke(r.left - 10, r.top - 10, r.right + 10, r.bottom + 10);
		assertEquals(2, all(Picture.class).size());
		assertEquals(100, ConverterBitmap.getBitmapFromBase64(all(Picture.class).get(1).getImageBase64()).getWidth());
	}

	@Test
	public void textBoxAddedEditedAndHiddenThroughItsMenu() {
		square(100, 100, 60);
		tap(130, 130);
		click(R.id.main_menu_button_text_box_symbol);
		enterText("Hello");
		TextBox box = all(TextBox.class).get(0);
		// The text box sits just below its symbol: left 100 like the square, top 160 at the
		// square's bottom.
		RectJ r = box.getVisibleBoundaries();
		assertEquals(100, r.left, 0);
		assertEquals(160, r.top, 0);

		tap(r.centerX(), r.centerY());
		assertTrue(visible(R.id.main_menu_textBox));
		// Selecting the text box shows only its own menu, not that of its symbol.
		assertFalse(visible(R.id.main_menu_symbol));
		click(R.id.main_menu_button_edit_textBox);
		assertEquals("Hello", ((EditText) dialog().findViewById(R.id.dialog_edit_text_input)).getText().toString());
		enterText("World");
		assertEquals("World", all(TextBox.class).get(0).getText());
		// A tap on empty space deselects before the pixel check.
		tap(300, 400);
		assertTrue(darkNear(drawEditor(), (int) r.centerX(), (int) r.centerY()));

		tap(r.centerX(), r.centerY());
		ToggleButton hide = (ToggleButton) activity.findViewById(R.id.main_menu_button_hide_textBox);
		assertTrue(hide.isShown());
		// Hiding the box is a modification sent as ELEMENT_MODIFIED, and afterwards the box is no
		// longer drawn.
		hide.performClick();
		assertTrue(all(TextBox.class).get(0).isHidden());
		assertEquals(EventEnum.ELEMENT_MODIFIED, lastSent());
		tap(300, 400);
		assertFalse(darkNear(drawEditor(), (int) r.centerX(), (int) r.centerY()));
		// Shown again by undo; selecting it unticks the toggle, which must leave the redo in place.
		menu(R.id.menu_undo);
		tap(r.centerX(), r.centerY());
		assertFalse(hide.isChecked());
		menu(R.id.menu_redo);
		assertTrue(all(TextBox.class).get(0).isHidden());
	}

	@Test
	public void textFieldAtTheCentreOfTheViewAndEdited() {
		click(R.id.main_button_text_field);
		enterText("Note");
		TextField field = all(TextField.class).get(0);
		RectJ r = field.getBoundaries();
		// The field is placed within 35 pixels of the editor's horizontal middle.
		assertEquals(editor.getWidth() / 2, r.centerX(), 35);
		assertTrue(darkNear(drawEditor(), (int) r.centerX(), (int) r.centerY()));

		tap(r.centerX(), r.centerY());
		assertTrue(visible(R.id.main_menu_textField));
		click(R.id.main_menu_button_edit_textField);
		enterText("Changed");
		assertEquals("Changed", all(TextField.class).get(0).getText());
		assertEquals(EventEnum.ELEMENT_MODIFIED, lastSent());
	}

	@Test
	public void linkMenuEditsTheAppearance_drawnDashed() {
		twoLinkedSquares();
		// (140, 130) is the link's middle, so the tap selects the link and shows only the link
		// menu.
		tap(140, 130);
		assertTrue(visible(R.id.main_menu_link));
		assertFalse(visible(R.id.main_menu_symbol));
		click(R.id.main_menu_button_edit_link);
		clickInDialog(R.id.dialog_edit_link_button_dashed);
		clickInDialog(R.id.dialog_edit_link_button_ok);

		Link link = all(Link.class).get(0);
		assertEquals(LinkAppearance.LineType.DASHED, link.getAppearance().getLine());
		assertEquals(EventEnum.ELEMENT_MODIFIED, lastSent());
		tap(300, 400);
		Bitmap bitmap = drawEditor();
		// Counts the columns from x 82 to 107, along the line at y 130, that have no dark pixel
		// within 2 pixels; one or more such gaps show the dashes.
		int gaps = 0;
		for (int x = 82; x < 108; x++) {
			gaps += darkNear(bitmap, x, 130) ? 0 : 1;
		}
		assertTrue(gaps > 0);
		menu(R.id.menu_undo);
		assertEquals(LinkAppearance.LineType.SOLID, all(Link.class).get(0).getAppearance().getLine());
	}

	@Test
	public void undoAndRedoMenuItems_emptyHistoryGivesItsNotice() {
		// Redo with nothing left to redo and undo with nothing left to undo each show their own
		// toast.
		square(100, 100, 60);
		menu(R.id.menu_undo);
		assertTrue(all(Symbol.class).isEmpty());
		menu(R.id.menu_redo);
		assertEquals(1, all(Symbol.class).size());
		menu(R.id.menu_redo);
		assertEquals(activity.getString(R.string.options_redo_info), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_undo);
		menu(R.id.menu_undo);
		assertEquals(activity.getString(R.string.options_undo_info), ShadowToast.getTextOfLatestToast());

		// After a move and two undos, redoing the drawing shows the symbol where it was drawn.
		menu(R.id.menu_redo);
		// The tap selects the restored square, and the stroke drags it 100 to the right. Two undos
		// revert the move and then the drawing, so the redos give first the drawn place, then the
		// moved one, 200 to 260.
		tap(130, 130);
		stroke(130, 130, 230, 130);
		menu(R.id.menu_undo);
		menu(R.id.menu_undo);
		menu(R.id.menu_redo);
		assertEquals(new RectJ(100, 100, 160, 160), all(Symbol.class).get(0).getBoundaries());
		menu(R.id.menu_redo);
		assertEquals(new RectJ(200, 100, 260, 160), all(Symbol.class).get(0).getBoundaries());
	}

	@Test
	public void publishedMessagesAreShownOnceAsTheirDialogOrToast() {
		// The next start of the app shows them, not the activity before it.
		activityController.pause().stop().destroy();
		start();
		// Clearing the recorded dialogs makes the count below include only the dialog for the
		// message published now.
		ShadowDialog.reset();
		// A DIALOG message appears as one alert holding the error text; the TOAST_SHORT message
		// further on appears as a toast.
		MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_WRITING_FAILED,
				UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.DIALOG));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString()
				.contains(activity.getString(R.string.error_writing_failed)));

		MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.INFO_SAVE_OK,
				UserMessage.MessageType.INFO, UserMessage.MessageDisplayType.TOAST_SHORT));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.info_save_successful)));
	}

	@Test
	public void exitMenuItemFinishesAndSaves() {
		square(100, 100, 60);
		// Exit finishes the activity; the symbol found after the next start shows that the sketch
		// was saved on the way out.
		menu(R.id.menu_exit);
		assertTrue(activity.isFinishing());
		activityController.pause().stop().destroy();

		start();
		assertEquals(1, all(Symbol.class).size());
	}
}
