package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.io.File;

import org.junit.Test;

/**
 * O1: start, restore and auto-save.
 */
public class OldAppStartTest extends OldAppTestBase {

	@Test
	public void sketchWithPictureSurvivesDestroyAndCreate() throws Exception {
		square(100, 100, 60);
		insertPicture(40, 30);
		assertEquals(1, elements(Symbol.class).size());
		assertEquals(1, elements(Picture.class).size());

		restart();

		assertEquals(1, elements(Symbol.class).size());
		assertEquals(1, elements(Picture.class).size());
		Picture picture = (Picture) elements(Picture.class).get(0);
		assertTrue(new File(activity.getExternalFilesDir(null), "state/" + picture.getFileName()).exists());
		assertEquals(40, picture.getImageDimension().width());
	}
}
