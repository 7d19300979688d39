/*
 * Drives the newest app's main activity, through AppDriver, into the activities it opens and back.
 * Settings change the shared Options and the main screen's icons. The store and load activities
 * write, read and delete a sketch zip under the external files folder. The image button takes a
 * picture from the camera or from a picked file. Robolectric only records a started activity, so
 * each one is built here from the intent the main activity recorded, and results come back through
 * receiveResult. Messages to the user are read from MessageManager, which AppDriver clears after
 * each test.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.preference.Preference;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.joanzapata.android.iconify.IconDrawable;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

/**
 * The jobs that open the other activities of the newest app: settings and saving, loading
 * and deleting sketches.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest extends AppDriver {

	@Test
	public void settingsReachOptionsAndNewIconsRebuildTheGui() {
		// With the default options the colour button carries an IconDrawable. The later assert
		// shows that turning off use_new_icons replaces it at once, without a restart.
		assertTrue(activity.findViewById(R.id.main_button_color).getBackground() instanceof IconDrawable);
		menu(R.id.menu_settings);
		PrefsActivity prefs = next(activity, PrefsActivity.class);

		assertTrue(Options.get().getRecognize());
		// Clicking a check box preference flips its stored value; Options.get() reflects the
		// change at once, as the next assert shows.
		clickPreference(prefs, "recognize");
		assertFalse(Options.get().getRecognize());
		clickPreference(prefs, "use_new_icons");
		assertFalse(Options.get().getUseNewIcons());
		assertFalse(activity.findViewById(R.id.main_button_color).getBackground() instanceof IconDrawable);
		// The defaults are those of Options: nothing else changed.
		assertEquals(500, Options.get().getWaitingTime());
		assertEquals(2, Options.get().getAnchorType());
	}

	@Test
	public void saveLoadAndDeleteASketch() {
		Model model = activity.getModel();
		square(20, 50, 50);
		// defineType taps (45, 75), the middle of the square from (20, 50) to (70, 100). The model
		// then holds one symbol of type Box, and Box enters the type library, which the load below
		// must restore as well.
		defineType(45, 75, "Box");
		File zip = new File(activity.getExternalFilesDir(null), "sketches/plan.zip");

		menu(R.id.menu_save);
		StoreActivity store = next(activity, StoreActivity.class);
		// Saving with the name field empty is refused with a toast. The second save, named plan,
		// writes sketches/plan.zip and lists it as the only entry.
		click(store, R.id.store_button_save);
		assertEquals(store.getString(R.string.store_info_empty_name), ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) store.findViewById(R.id.store_editText_fileName)).setText("plan");
		click(store, R.id.store_button_save);
		assertTrue(zip.exists());
		assertEquals(1, ((ListView) store.findViewById(R.id.store_listView)).getCount());

		// Clearing the model first makes the load visible: afterwards exactly one element, of type
		// Box, must be back.
		menu(R.id.menu_clear_all);
		clickInDialog(R.id.dialog_clear_all_button_ok);
		menu(R.id.menu_load);
		LoadActivity load = next(activity, LoadActivity.class);
		ListView list = (ListView) load.findViewById(R.id.load_listView);
		// ListView creates its row views only when laid out; without this, getChildAt(0) would
		// give null and the click would miss the entry.
		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertTrue(load.isFinishing());
		assertEquals(1, model.getElementsContainer().getElements().size());
		assertEquals("Box", ((ITypableElement) model.getElementsContainer().getElements().get(0)).getType());
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));

		menu(R.id.menu_load);
		load = next(activity, LoadActivity.class);
		list = (ListView) load.findViewById(R.id.load_listView);
		layout(list);
		// A long press on the entry opens a context menu shown as an alert list. Its item at
		// position 1 deletes; after the confirmation the zip and the list entry are gone while the
		// load activity stays open.
		list.showContextMenuForChild(list.getChildAt(0));
		idle();
		ListView items = ((AlertDialog) dialog()).getListView();
		items.performItemClick(items.getChildAt(1), 1, 1);
		clickInDialog(R.id.dialog_confirmation_button_ok);
		assertFalse(zip.exists());
		assertEquals(0, list.getCount());
		assertFalse(load.isFinishing());
		// A sketch that is gone can no longer be loaded.
		assertFalse(DataManager.retrieveSketch("plan", activity.getExternalFilesDir(null), model));
		// The failed retrieve publishes ERR_FILE_NOT_FOUND, which lastMessage() reads as the
		// newest message.
		assertEquals(UserMessage.MessageContent.ERR_FILE_NOT_FOUND, lastMessage());
	}

	@Test
	public void pictureFromCameraAndFromGallery() throws Exception {
		Model model = activity.getModel();
		click(R.id.main_button_image);
		// The image button starts a chooser whose EXTRA_INTENT is the camera intent. Its
		// EXTRA_OUTPUT is a content URI, and the URI's last segment names the file under temp/
		// that the activity reads back.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's part: it writes the picture to the file it was handed.
		assertEquals("content", output.getScheme());
		// A RESULT_OK with no data intent makes the activity take the picture from that file. The
		// picture is centred on the current view at its pixel width, 60.
		writePng(new FileOutputStream(new File(activity.getExternalFilesDir(null), "temp/" + output.getLastPathSegment())), 60, 40);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, model.getElementsContainer().getElements().size());
		Picture picture = (Picture) model.getElementsContainer().getElements().get(0);
		PointJ center = activity.getController().getCenterOfCurrentViewInWorld();
		assertEquals(center.x, picture.getBoundaries().centerX(), 1);
		assertEquals(center.y, picture.getBoundaries().centerY(), 1);
		assertEquals(60, picture.getBoundaries().width(), 1);

		// The gallery's part: it answers with the picked item.
		File picked = new File(activity.getCacheDir(), "picked.png");
		// The gallery pick answers with a file URI in the data intent; its 30 x 30 picture becomes
		// the second element.
		writePng(new FileOutputStream(picked), 30, 30);
		click(R.id.main_button_image);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertEquals(2, model.getElementsContainer().getElements().size());
		assertEquals(30, model.getElementsContainer().getElements().get(1).getBoundaries().width(), 1);

		// A video and a WEBP pick are refused, each with its warning, by the picked item's name.
		for (String name : new String[] {"clip.mp4", "anim.webp"}) {
			// Each file still holds PNG bytes, so only the name's extension, mp4 or webp, can
			// cause the refusal; the element count stays at 2 after both.
			writePng(new FileOutputStream(picked = new File(activity.getCacheDir(), name)), 30, 30);
			click(R.id.main_button_image);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			idle();
			assertEquals(name.endsWith("mp4") ? UserMessage.MessageContent.WARN_NO_VIDEO_FILES_ALLOWED
					: UserMessage.MessageContent.WARN_INCOMPATIBLE_FORMAT, lastMessage());
		}
		assertEquals(2, model.getElementsContainer().getElements().size());
	}

	/**
	 * Fills a width by height bitmap with red, writes it as PNG and closes the stream, so the file
	 * is complete before the activity reads it.
	 */
	private static void writePng(OutputStream out, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Starts the activity that the main activity asked for. */
	private static <T extends Activity> T next(Activity activity, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
		// next one. The assert makes sure the main activity asked for this type.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return started;
	}

	private static void layout(ListView list) {
		// measure(0, 0) passes unspecified specs. Layout then gives a fixed 300 by 400 area, so
		// the list creates its first rows.
		list.measure(0, 0);
		list.layout(0, 0, 300, 400);
	}

	@SuppressWarnings("deprecation")
	private static void clickPreference(PrefsActivity prefs, String key) {
		// Looks up the preference by key among the adapter's items and clicks its row. A key not
		// in the list fails the test, with the key as the message.
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail(key);
	}
}
