package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.io.File;
import java.util.HashMap;

/**
 * Joins a model and a controller as the app does, and gives them the editor's input.
 */
public class CoreTestSupport {

	/** The platform parts of the controller are not used by these tests. */
	public static class PlainController extends Controller {
		public PlainController(Model model, File externalFilesDir) {
			super(model, externalFilesDir);
		}

		public void clientDisconnected(String host, int port) {
		}

		public void recreateSketchFromXML(String xml) {
		}

		public void synchronizeSketchToServer() {
		}

		public void unlockAllElements() {
		}
	}

	/** The app's default settings. */
	public static void defaultOptions() {
		Options.get().setPreferences(new HashMap<String, String>());
	}

	/** One finger stroke through the points, as the editor reports it. */
	public static void stroke(Controller c, float... xy) {
		c.editorInputActionDown(new PointJ(xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			c.editorInputActionMove(new PointJ(xy[i], xy[i + 1]));
		}
		c.editorInputActionUp(new PointJ(xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** A square stroke with corners (x, y) and (x + s, y + s), finished at once. */
	public static void square(Controller c, float x, float y, float s) {
		stroke(c, x, y, x + s / 2, y, x + s, y, x + s, y + s / 2, x + s, y + s, x + s / 2, y + s, x, y + s, x, y + s / 2, x, y);
		c.release();
	}

	public static void tap(Controller c, float x, float y) {
		c.editorInputActionDown(new PointJ(x, y));
		c.editorInputActionUp(new PointJ(x, y));
	}
}
