package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.network.ADataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the newest app under Robolectric and drives it as a user would: touches on the editor,
 * clicks on the real buttons and menu items, dialogs. Background tasks run at once, so the
 * restore is done when the activity has started.
 */
public abstract class AppDriver {

	protected ActivityController<MainActivity> activityController;
	protected MainActivity activity;
	protected Editor editor;
	/** The events the controller sent towards the network, in their order. */
	protected final List<EventEnum> sent = new ArrayList<EventEnum>();
	private long time = SystemClock.uptimeMillis();

	@Before
	public void startApp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
	}

	@After
	public void stopApp() {
		if (!activity.isDestroyed()) {
			activityController.pause().stop().destroy();
		}
		MessageManager.removeAllListeners();
		MessageManager.clearMessages();
	}

	protected void start() {
		activityController = Robolectric.buildActivity(MainActivity.class).setup();
		activity = activityController.get();
		idle();
		editor = (Editor) activity.findViewById(R.id.main_editor);
		// The app's own data sender, which also notes each event.
		controller().setDataSender(new ADataSenderImpl() {
			@Override
			public void send(EventEnum event, Object... data) {
				sent.add(event);
				super.send(event, data);
			}
		});
	}

	protected Controller controller() {
		return activity.getController();
	}

	protected ElementsContainer elements() {
		return activity.getModel().getElementsContainer();
	}

	@SuppressWarnings("unchecked")
	protected <T extends IElement> List<T> all(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (IElement e : elements().getElements()) {
			if (type.isInstance(e)) {
				result.add((T) e);
			}
		}
		return result;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the waiting time pass, so a pending sketch ends. */
	protected static void waitSketchEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Options.get().getWaitingTime() + 10));
	}

	protected void touch(View view, int action, float x, float y) {
		time += 20;
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger stroke on the editor through the points (x, y pairs), moving in small steps. */
	protected void stroke(float... xy) {
		touch(editor, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			for (int step = 1; step <= 4; step++) {
				float x = xy[i - 2] + (xy[i] - xy[i - 2]) * step / 4;
				float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 4;
				touch(editor, MotionEvent.ACTION_MOVE, x, y);
			}
		}
		touch(editor, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}

	/** A square stroke with its top left corner at (x, y), ended by the waiting time. */
	protected void square(float x, float y, float s) {
		stroke(x, y, x + s, y, x + s, y + s, x, y + s, x, y);
		waitSketchEnd();
	}

	protected void tap(float x, float y) {
		touch(editor, MotionEvent.ACTION_DOWN, x, y);
		touch(editor, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Two fingers on the editor, moved from the first positions to the second ones. */
	protected void twoFingers(float x0, float y0, float x1, float y1, float toX0, float toY0, float toX1, float toY1) {
		touch(editor, MotionEvent.ACTION_DOWN, x0, y0);
		multi(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		for (int step = 1; step <= 10; step++) {
			multi(MotionEvent.ACTION_MOVE, x0 + (toX0 - x0) * step / 10, y0 + (toY0 - y0) * step / 10,
					x1 + (toX1 - x1) * step / 10, y1 + (toY1 - y1) * step / 10);
		}
		multi(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), toX0, toY0, toX1, toY1);
		touch(editor, MotionEvent.ACTION_UP, toX0, toY0);
		idle();
	}

	private void multi(int action, float x0, float y0, float x1, float y1) {
		time += 20;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[] xy = { x0, y0, x1, y1 };
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		editor.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void click(int id) {
		click(activity, id);
	}

	protected static void click(Activity on, int id) {
		on.findViewById(id).performClick();
		idle();
	}

	/**
	 * Chooses the item of the activity's own options menu, which must be visible and enabled. The
	 * action bar's home button is no menu item; it comes as a plain item with its id.
	 */
	protected void menu(int id) {
		Menu menu = new PopupMenu(activity, editor).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id);
		assertTrue(item.isVisible() && item.isEnabled());
		activity.onOptionsItemSelected(item);
		idle();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void clickInDialog(int id) {
		dialog().findViewById(id).performClick();
		idle();
	}

	/** Types the text into the field of the dialog that is shown. */
	protected static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	/** Types the text into the text dialog that is shown and confirms it. */
	protected static void enterText(String text) {
		type(R.id.dialog_edit_text_input, text);
		clickInDialog(R.id.dialog_edit_text_button_ok);
	}

	/** Selects the element at (x, y) and gives it a new type through the symbol menu. */
	protected void defineType(float x, float y, String name) {
		tap(x, y);
		click(R.id.main_menu_button_add_type);
		type(R.id.dialog_new_type_edit, name);
		clickInDialog(R.id.dialog_new_type_button_ok);
	}

	/** The last event sent towards the network, or null. */
	protected EventEnum lastSent() {
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** The last message published to the user, or null. */
	protected static UserMessage.MessageContent lastMessage() {
		List<UserMessage> messages = MessageManager.getMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1).getMessageContent();
	}

	protected boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The editor as it is drawn now. */
	protected Bitmap drawEditor() {
		Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		editor.draw(canvas);
		return bitmap;
	}

	/** Whether a dark pixel is within 2 pixels of (x, y). */
	protected static boolean darkNear(Bitmap bitmap, int x, int y) {
		for (int i = x - 2; i <= x + 2; i++) {
			for (int j = y - 2; j <= y + 2; j++) {
				int c = bitmap.getPixel(i, j);
				if (Color.red(c) + Color.green(c) + Color.blue(c) < 200) {
					return true;
				}
			}
		}
		return false;
	}
}
