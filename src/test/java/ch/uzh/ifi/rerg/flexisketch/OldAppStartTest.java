/*
 * Checks that a sketch comes back after restart(), which destroys the activity and creates a fresh
 * one. One test uses a symbol and a picture, whose file and width must be restored. The other uses
 * a typed sketch whose undo history holds a type deletion made under the lock.
 */
package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.io.File;

import org.junit.Test;

/**
 * Start, restore and auto-save, also with a metamodel step in the undo history.
 */
public class OldAppStartTest extends OldAppTestBase {

	@Test
	public void sketchWithPictureSurvivesDestroyAndCreate() throws Exception {
		square(100, 100, 60);
		insertPicture(40, 30);
		assertEquals(1, elements(Symbol.class).size());
		assertEquals(1, elements(Picture.class).size());

		// The pause, stop and destroy here go through the app's saving path, and the new activity
		// must read the state back.
		restart();

		assertEquals(1, elements(Symbol.class).size());
		assertEquals(1, elements(Picture.class).size());
		Picture picture = (Picture) elements(Picture.class).get(0);
		// The picture file is expected under the state folder of the app's external files
		// directory, with its width of 40 kept.
		assertTrue(new File(activity.getExternalFilesDir(null), "state/" + picture.getFileName()).exists());
		assertEquals(40, picture.getImageDimension().width());
	}

	@Test
	public void sketchWithAMetamodelStepInItsHistoryComesBack() {
		square(40, 100, 50);
		square(200, 100, 50);
		stroke(65, 125, 120, 125, 225, 125);
		// The link's origin is read before typing, and the tap at 427 uses it to select the link.
		PointF handle = elements(Link.class).get(0).getOrigin();
		tap(45, 105);
		click(R.id.main_menu_button_add_type);
		enter(R.id.dialog_new_type_edit, "Room", R.id.dialog_new_type_button_ok);
		tap(205, 105);
		click(R.id.main_menu_button_add_type);
		enter(R.id.dialog_new_type_edit, "Door", R.id.dialog_new_type_button_ok);
		tap(handle.x, handle.y);
		click(R.id.main_menu_button_add_type_link);
		enter(R.id.dialog_new_type_edit, "has", R.id.dialog_new_type_button_ok);
		// Locking infers the metamodel; deleting the type then records its node and connection.
		menu(R.id.menu_lock);
		// Dropping Door on the delete button removes that type.
		OldAppTypesTest.drop(activity.findViewById(R.id.main_typelist_button_delete), "Door", 10, 10);

		restart();
		// Both squares and the has link are expected back after the restart.
		assertEquals(2, elements(Symbol.class).size());
		assertEquals("has", elements(Link.class).get(0).getType());
	}
}
