package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

/**
 * Starts the newest app as the host does and drives its real views: menu items, buttons, the
 * editor's touch events, the text fields of dialogs.
 */
public class AppTestSupport {

	/** Starts MainActivity; background tasks run at once, their results on the next idle. */
	public static MainActivity start() {
		MessageManager.removeAllListeners();
		MessageManager.clearMessages();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks an item of the options menu as a user would: the activity fills and prepares a menu
	 * (the action bar's own menu is AppCompat's), then gets the item. The action bar's home
	 * button is no menu item; it comes as a plain item with its id.
	 */
	public static void menu(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.main_editor)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : menu.findItem(id);
		assertTrue(item.isVisible() && item.isEnabled());
		activity.onOptionsItemSelected(item);
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	public static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A one-finger stroke on the view through the given points (view coordinates). */
	public static void stroke(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
	}

	/** A tap on the editor at (x, y) (view coordinates). */
	public static void tap(Activity activity, float x, float y) {
		stroke(activity.findViewById(R.id.main_editor), x, y, x + 1, y);
	}

	/** Draws a square with its top left corner at (x, y) and waits the sketch timeout out. */
	public static void square(Activity activity, float x, float y, float size) {
		View editor = activity.findViewById(R.id.main_editor);
		stroke(editor, x, y, x + size / 2, y, x + size, y, x + size, y + size / 2, x + size, y + size,
				x + size / 2, y + size, x, y + size, x, y + size / 2, x, y + 2);
		idleFor(2000);
	}

	/** Lets the given time pass on the main looper (e.g. the sketch timeout). */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Selects the element at (x, y) and gives it a new type through the symbol menu. */
	public static void defineType(Activity activity, float x, float y, String name) {
		tap(activity, x, y);
		click(activity, R.id.main_menu_button_add_type);
		Dialog dialog = latestDialog();
		type(dialog, R.id.dialog_new_type_edit, name);
		click(dialog, R.id.dialog_new_type_button_ok);
	}

	/** The last message published to the user, or null. */
	public static UserMessage.MessageContent lastMessage() {
		int n = MessageManager.getMessages().size();
		return n == 0 ? null : MessageManager.getMessages().get(n - 1).getMessageContent();
	}
}
