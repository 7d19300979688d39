/*
 * Covers pictures inserted through the camera flow of OldAppTestBase. The first test places a 200
 * by 100 picture at the origin, annotates and names a region, and copies a region into a new
 * picture. The others check a camera answer with no URI, and a picture type that survives a
 * cleared sketch and a restart together with its file.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.widget.ListView;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.io.File;

import org.junit.Test;

/**
 * Insert a picture, annotate and name a part of it, copy a part of it.
 */
public class OldAppPictureTest extends OldAppTestBase {

	@Test
	public void insertAnnotateNameAndCopyPicture() throws Exception {
		insertPicture(200, 100);
		Picture picture = (Picture) elements(Picture.class).get(0);
		assertEquals(new RectF(0, 0, 200, 100).toShortString(), picture.getBoundaries().toShortString());

		tap(100, 50);
		click(R.id.main_menu_button_annotation_picture);
		// The drag runs from (20, 20) to (80, 70), and the new annotation's bounds are expected to
		// span exactly those corners.
		drag(editor, 20, 20, 50, 40, 80, 70);
		Annotation annotation = (Annotation) elements(Annotation.class).get(0);
		assertSame(annotation, Elements.getModel().getSelectedElement());
		assertEquals(new RectF(20, 20, 80, 70).toShortString(), annotation.getBoundaries().toShortString());
		click(R.id.main_menu_button_name_annotation);
		enter(R.id.dialog_edit_text_input, "door", R.id.dialog_edit_text_button_ok);
		assertEquals("door", annotation.getName());

		// (150, 80) lies inside the picture but outside the annotation (x 20 to 80, y 20 to 70),
		// so the tap selects the picture.
		tap(150, 80);
		assertSame(picture, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_button_copy_picture);
		// The copy is expected to become a second picture, selected, covering (100, 10) to (190,
		// 90).
		drag(editor, 100, 10, 150, 50, 190, 90);
		assertEquals(2, elements(Picture.class).size());
		Picture copy = (Picture) Elements.getModel().getSelectedElement();
		assertEquals(new RectF(100, 10, 190, 90).toShortString(), copy.getBoundaries().toShortString());
	}

	@Test
	public void cameraAnswerWithoutUriAddsThePicture() throws Exception {
		// An empty result intent stands for a camera answer without a URI. The picture still comes
		// from the requested file, which is 200 wide.
		insertPicture(200, 100, new Intent());
		assertEquals(200, ((Picture) elements(Picture.class).get(0)).getImageDimension().width());
	}

	@Test
	public void pictureTypeKeepsItsFileOnClearSketch() throws Exception {
		insertPicture(200, 100);
		tap(100, 50);
		click(R.id.main_menu_button_add_type_picture);
		enter(R.id.dialog_new_type_edit, "Photo", R.id.dialog_new_type_button_ok);
		menu(R.id.menu_clear_sketch);
		dialog().findViewById(R.id.dialog_clear_button_ok).performClick();
		// Runs main-looper tasks due within 100 ms before the type list is read.
		idle(100);

		ListView list = (ListView) activity.findViewById(R.id.main_typelist_list);
		// Index 1 of getCompoundDrawables is the top drawable, so the type row is expected to show
		// an image.
		assertNotNull(((TextView) list.getChildAt(0).findViewById(R.id.type_list_item_label)).getCompoundDrawables()[1]);
		// Dropping the Photo type onto the editor inserts a new picture from the type's image.
		OldAppTypesTest.drop(editor, "Photo", 250, 350);
		Picture picture = (Picture) elements(Picture.class).get(0);
		assertEquals(200, picture.getImageDimension().width());
		// The inserted picture's file is expected under the state folder of the app's external
		// files directory.
		assertTrue(new File(activity.getExternalFilesDir(null), "state/" + picture.getFileName()).exists());
		restart();
		// After a full restart, the library is expected to still hold one Photo symbol.
		assertEquals(1, TypeLibrary.getLibrary().getSymbols("Photo").size());
	}
}
