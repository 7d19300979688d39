package ch.uzh.ifi.rerg.flexisketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.views.Editor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the old app (MainActivity in the top package) as its launcher does and drives its real
 * views: touches on the Editor, buttons, menu items and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OldAppTestBase {

	protected ActivityController<MainActivity> app;
	protected MainActivity activity;
	protected Editor editor;

	@Before
	public void startApp() throws Exception {
		// The app's singletons outlive an activity; Options reads the preferences of the app it
		// first met, so each test starts it afresh.
		Field options = Options.class.getDeclaredField("reference");
		options.setAccessible(true);
		options.set(null, null);
		start();
	}

	@After
	public void stopApp() {
		if (app != null) {
			app.pause().stop().destroy();
			app = null;
		}
	}

	protected void start() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		editor = (Editor) activity.findViewById(R.id.main_editor);
		idle(0);
	}

	protected void restart() {
		stopApp();
		start();
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A one-finger gesture through the given points (x, y pairs). */
	protected void drag(View v, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** A stroke on the editor, finished after the waiting time. */
	protected void stroke(float... xy) {
		drag(editor, xy);
		idle(1000);
	}

	/** A closed square stroke of size s at (x, y). */
	protected void square(float x, float y, float s) {
		stroke(x, y, x + s / 2, y, x + s, y, x + s, y + s / 2, x + s, y + s, x + s / 2, y + s, x, y + s, x, y + s / 2, x, y + 2);
	}

	/** A pinch: the first finger stays at (x, y), the second moves from x + d0 to x + d1. */
	protected void pinch(float x, float y, float d0, float d1) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + i * d0;
			coords[i].y = y;
		}
		touch(editor, MotionEvent.ACTION_DOWN, x, y);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int step = 1; step <= 10; step++) {
			coords[1].x = x + d0 + (d1 - d0) * step / 10;
			editor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_POINTER_UP | second, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(editor, MotionEvent.ACTION_UP, x, y);
		idle(0);
	}

	protected void tap(float x, float y) {
		drag(editor, x, y);
		idle(0);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	protected void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle(0);
	}

	/** Inserts a picture the way the camera answers: it writes the file the app asked for. */
	protected void insertPicture(int width, int height) throws Exception {
		insertPicture(width, height, null);
	}

	/** As above, with the result intent that the camera app hands back. */
	protected void insertPicture(int width, int height, Intent result) throws Exception {
		click(R.id.main_button_image);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png.toByteArray());
		out.close();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
		idle(0);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types the text into the latest dialog's field and presses the given button. */
	protected static void enter(int field, String text, int button) {
		Dialog d = dialog();
		((EditText) d.findViewById(field)).setText(text);
		d.findViewById(button).performClick();
		idle(0);
	}

	protected static List<IElement> elements(Class<?> type) {
		List<IElement> list = new ArrayList<IElement>();
		for (IElement e : Elements.getModel().getElements()) {
			if (type.isInstance(e)) {
				list.add(e);
			}
		}
		return list;
	}
}
