package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;

import org.junit.Test;

/**
 * O4: insert a picture, annotate and name a part of it, copy a part of it.
 */
public class OldAppPictureTest extends OldAppTestBase {

	@Test
	public void insertAnnotateNameAndCopyPicture() throws Exception {
		insertPicture(200, 100);
		Picture picture = (Picture) elements(Picture.class).get(0);
		assertEquals(new RectF(0, 0, 200, 100).toShortString(), picture.getBoundaries().toShortString());

		tap(100, 50);
		click(R.id.main_menu_button_annotation_picture);
		drag(editor, 20, 20, 50, 40, 80, 70);
		Annotation annotation = (Annotation) elements(Annotation.class).get(0);
		assertSame(annotation, Elements.getModel().getSelectedElement());
		assertEquals(new RectF(20, 20, 80, 70).toShortString(), annotation.getBoundaries().toShortString());
		click(R.id.main_menu_button_name_annotation);
		enter(R.id.dialog_edit_text_input, "door", R.id.dialog_edit_text_button_ok);
		assertEquals("door", annotation.getName());

		tap(150, 80);
		assertSame(picture, Elements.getModel().getSelectedElement());
		click(R.id.main_menu_button_copy_picture);
		drag(editor, 100, 10, 150, 50, 190, 90);
		assertEquals(2, elements(Picture.class).size());
		Picture copy = (Picture) Elements.getModel().getSelectedElement();
		assertEquals(new RectF(100, 10, 190, 90).toShortString(), copy.getBoundaries().toShortString());
	}
}
