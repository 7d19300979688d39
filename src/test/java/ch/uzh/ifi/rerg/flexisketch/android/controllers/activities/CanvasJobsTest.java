/*
 * Checks the canvas work of the newest app through touches on the Editor and pixels of the drawn
 * editor. A stroke becomes a symbol only once the waiting time has passed, and a stroke between
 * two symbols becomes a link. Taps select, drags move, two fingers pan and zoom, the drawing aid
 * places a rectangle, and the colour dialog sets the shared sketch paint. Some tests destroy the
 * activity and call start() again to check what the next start brings back. Boundaries are world
 * rectangles; with no pan or zoom they equal the touches' screen coordinates.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start, persistence and the canvas jobs of the newest app, driven through its activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasJobsTest extends AppDriver {

	@Test
	public void startPreparesFoldersBuildsGuiAndCountsTheSurvey() {
		// The start creates the working directory and the backup folder under the external files
		// folder. Every context menu and the zoom bar are hidden until something is selected or
		// zoomed.
		File ext = activity.getExternalFilesDir(null);
		assertTrue(new File(ext, Configurations.WORKING_DIRECTORY).isDirectory());
		assertTrue(new File(ext, "backup").isDirectory());
		assertTrue(editor.isShown());
		for (int menu : new int[] { R.id.main_menu_symbol, R.id.main_menu_scale, R.id.main_menu_picure, R.id.main_menu_link,
				R.id.main_menu_textBox, R.id.main_menu_textField, R.id.main_progressBar_zoom }) {
			assertFalse(visible(menu));
		}
		// The hidden survey preference counts starts: 1 after the first, 2 after the restart
		// below, so it outlives the activity instance.
		assertEquals(1, activity.getHiddenPreference("survey"));
		activityController.pause().stop().destroy();
		start();
		assertEquals(2, activity.getHiddenPreference("survey"));
	}

	@Test
	public void sketchAndUndoHistoryComeBackAfterTheNextStart() {
		square(100, 100, 80);
		// Once the activity is destroyed no symbol is left, so the symbol found after start() must
		// have come from what was kept at the stop.
		activityController.pause().stop().destroy();
		assertTrue(all(Symbol.class).isEmpty());

		start();
		Symbol symbol = all(Symbol.class).get(0);
		assertEquals(new RectJ(100, 100, 180, 180), symbol.getBoundaries());
		// (140, 100) lies on the top edge of the 80-wide square, so a dark pixel there shows the
		// restored symbol is drawn. The undo then removes it, which shows the history came back
		// too.
		assertTrue(darkNear(drawEditor(), 140, 100));
		menu(R.id.menu_undo);
		assertTrue(all(Symbol.class).isEmpty());
	}

	@Test
	public void strokeBecomesASymbolOnceTheWaitingTimeHasPassed() {
		stroke(50, 150, 150, 150, 150, 250);
		stroke(60, 260, 140, 260);
		// Still one pending sketch, drawn as it is.
		assertTrue(all(Symbol.class).isEmpty());
		assertTrue(darkNear(drawEditor(), 100, 150));

		waitSketchEnd();
		Symbol symbol = all(Symbol.class).get(0);
		assertEquals(1, all(Symbol.class).size());
		// The bounds are the union of both strokes: x from 50 to 150, y from 150, the first
		// stroke's top, to 260, the second stroke's line.
		assertEquals(new RectJ(50, 150, 150, 260), symbol.getBoundaries());
		assertTrue(darkNear(drawEditor(), 100, 260));
	}

	@Test
	public void strokeFromOneSymbolToAnotherLinksThem() {
		square(20, 100, 60);
		square(200, 100, 60);
		// The stroke starts inside the first square, x 20 to 80, and ends inside the second, x 200
		// to 260, so it becomes a link from the first to the second rather than a third symbol.
		stroke(50, 130, 120, 140, 230, 130);
		waitSketchEnd();

		Link link = all(Link.class).get(0);
		assertEquals(all(Symbol.class).get(0).getServerID(), link.getFrom());
		assertEquals(all(Symbol.class).get(1).getServerID(), link.getTo());
		assertEquals(2, all(Symbol.class).size());
		// The line from the right side of the first to the left side of the second.
		Bitmap bitmap = drawEditor();
		// x 100 and 180 lie in the gap between the squares' edges at 80 and 200, on the line at y
		// 130.
		assertTrue(darkNear(bitmap, 100, 130));
		assertTrue(darkNear(bitmap, 180, 130));
		// A second stroke between the same symbols becomes a symbol, not a second link.
		stroke(50, 145, 140, 145, 230, 145);
		waitSketchEnd();
		assertEquals(1, all(Link.class).size());
		assertEquals(3, all(Symbol.class).size());
	}

	@Test
	public void tapSelectsAndShowsTheSymbolMenuBesideIt_dragMovesIt() {
		square(100, 200, 60);
		// Pan the view first, so the menu is placed through the view's offset.
		twoFingers(20, 50, 220, 50, 40, 80, 240, 80);
		Controller controller = controller();
		// Both fingers moved by (20, 30), so the scroll offsets are 20 and 30.
		assertEquals(20, controller.getScrollingX(), 0.01);
		assertEquals(30, controller.getScrollingY(), 0.01);

		// With the pan, screen (150, 260) is world (130, 230), inside the square from 100 to 160
		// across and 200 to 260 down.
		tap(150, 260);
		Symbol symbol = all(Symbol.class).get(0);
		assertSame(symbol, elements().getSelectedElement());
		assertTrue(visible(R.id.main_menu_symbol));
		assertTrue(visible(R.id.main_menu_scale));
		assertFalse(visible(R.id.main_menu_link));
		assertFalse(visible(R.id.main_menu_textBox));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.main_menu_symbol).getLayoutParams();
		// The menu's left margin is the symbol's world left, 100, plus the scroll of 20.
		assertEquals(120, params.leftMargin);

		// Dragging from the selected symbol moves it by (40, 30) instead of drawing: it goes to
		// 140 to 200 across and 230 to 290 down. The menu follows to 140 + 20 = 160.
		stroke(150, 260, 170, 280, 190, 290);
		assertEquals(new RectJ(140, 230, 200, 290), symbol.getBoundaries());
		assertEquals(EventEnum.ELEMENT_MODIFIED, lastSent());
		params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.main_menu_symbol).getLayoutParams();
		assertEquals(160, params.leftMargin);
		// A tap on empty space deselects and hides the menu. Undo then puts the symbol back where
		// it was drawn.
		tap(300, 30);
		assertFalse(visible(R.id.main_menu_symbol));
		menu(R.id.menu_undo);
		assertEquals(new RectJ(100, 200, 160, 260), all(Symbol.class).get(0).getBoundaries());
	}

	@Test
	public void pinchZoomsWithTheZoomBar_resetViewRestores() {
		// The fingers move apart from 180 to 280 pixels, so the scale grows. (scale - 0.5) / 3.5 *
		// 100 maps a scale from 0.5 to 4 onto the bar's 0 to 100.
		twoFingers(70, 200, 250, 200, 20, 200, 300, 200);
		Controller controller = controller();
		float scale = controller.getScaleFactor();
		assertTrue(scale > 1.2);
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.main_progressBar_zoom);
		assertTrue(bar.isShown());
		assertEquals((int) ((scale - 0.5f) / 3.5f * 100), bar.getProgress());
		assertTrue(controller.getInputState() instanceof SelectState);

		menu(R.id.menu_reset_view);
		assertEquals(1, controller.getScaleFactor(), 0);
		assertEquals(0, controller.getScrollingX(), 0);
		// After the reset, world and screen points are the same.
		assertEquals(new PointJ(30, 40), controller.getWorldPoint(30, 40));
	}

	@Test
	public void drawingAidRectangleDraggedBecomesASymbol() {
		// The dialog picks the rectangle. The next down and move then drag its corners from (60,
		// 100) to (200, 180).
		click(R.id.main_button_drawing_aid);
		clickInDialog(R.id.dialog_drawing_aid_button_rectangle);
		clickInDialog(R.id.dialog_drawing_aid_button_ok);
		touch(editor, MotionEvent.ACTION_DOWN, 60, 100);
		touch(editor, MotionEvent.ACTION_MOVE, 200, 180);
		// The figure is previewed while it is dragged.
		assertTrue(darkNear(drawEditor(), 130, 180));
		assertTrue(all(Symbol.class).isEmpty());
		touch(editor, MotionEvent.ACTION_UP, 200, 180);

		Symbol symbol = all(Symbol.class).get(0);
		assertEquals(new RectJ(60, 100, 200, 180), symbol.getBoundaries());
		assertTrue(darkNear(drawEditor(), 130, 180));
		// After placing the rectangle the editor is back in the select state, and the addition was
		// sent as ELEMENT_ADDED.
		assertTrue(controller().getInputState() instanceof SelectState);
		assertEquals(EventEnum.ELEMENT_ADDED, lastSent());
	}

	@Test
	public void colourAndWidthChosenAreUsedByLaterStrokes() {
		// The sketch paint is shared library state, so its colour and width are read first and put
		// back in finally; otherwise the thick red paint would stay for the tests that follow. The
		// text element paint gets the same colour back.
		PaintJ sketchPaint = PaintLibrary.getLibrary().getSketchPaint();
		int color = sketchPaint.getColor();
		float width = sketchPaint.getStrokeWidth();
		try {
			click(R.id.main_button_color);
			clickInDialog(R.id.dialog_color_button_red);
			clickInDialog(R.id.dialog_color_button_stroke_thick);
			clickInDialog(R.id.dialog_color_button_ok);
			square(100, 100, 60);

			TracedPath path = all(Symbol.class).get(0).getPath().get(0);
			// 0xFFFF0000 is opaque red, checked in the stroke's paint and in the drawn pixel on
			// the top edge at (130, 100).
			assertEquals(0xFFFF0000, path.getPaint().getColor());
			assertTrue(path.getPaint().getStrokeWidth() > width);
			assertEquals(0xFFFF0000, drawEditor().getPixel(130, 100));
		} finally {
			sketchPaint.setColor(color);
			sketchPaint.setStrokeWidth(width);
			PaintLibrary.getLibrary().getTextElementPaint().setColor(color);
		}
	}
}
