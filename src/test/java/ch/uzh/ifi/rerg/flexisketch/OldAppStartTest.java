package ch.uzh.ifi.rerg.flexisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * O1: start, restore and auto-save.
 */
public class OldAppStartTest extends OldAppTestBase {

	/** Inserts a picture the way the camera answers: it writes the file the app asked for. */
	protected void insertPicture(int width, int height) throws Exception {
		click(R.id.main_button_image);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png.toByteArray());
		out.close();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		idle(0);
	}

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
