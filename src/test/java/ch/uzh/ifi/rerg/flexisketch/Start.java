package ch.uzh.ifi.rerg.flexisketch;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start of an app here: Robolectric, the host, creates the launcher activity named by the
 * system property start.activity through its lifecycle to resumed, lets the main looper idle
 * and writes a PNG of the window to target/. Not a test: the default test run leaves it out;
 * run it with -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity",
				"ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		File png = new File("target", type.getName().replace('.', '_') + ".png");
		writePng(activity, png);
		System.out.println("Started " + name + ", window written to " + png.getAbsolutePath());
	}

	/** Draws the activity's window into a bitmap and writes it as a PNG. */
	public static void writePng(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
