package ch.uzh.ifi.rerg.flexisketch.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.views.drag.DragEditorEventListener;

/**
 * Sketch canvas. It hands touches and pinches to the InputController as messages, takes types
 * dropped from the type list and redraws on model changes. Zooming and scrolling change the
 * model itself, so the canvas draws it untransformed.
 */
public class Editor extends View implements OnChangeListener<Elements> {

	private InputController controller;

	private final ScaleGestureDetector scaleDetector;

	public Editor(Context c, AttributeSet attrs) {
		super(c, attrs);

		scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
		// Only two-finger pinches zoom; a double tap and drag stays a stroke.
		scaleDetector.setQuickScaleEnabled(false);
		setOnDragListener(new DragEditorEventListener(this));
	}

	/**
	 * Must run before the first touch or draw, because both use the controller.
	 */
	public void setController(InputController controller) {
		this.controller = controller;
	}

	public InputController getController() {
		return controller;
	}

	@Override
	public void onChange(Elements model) {
		// postInvalidate can be called from any thread, unlike invalidate.
		postInvalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first and sends its own zoom messages.
		scaleDetector.onTouchEvent(ev);
		PointF point = new PointF(ev.getX(), ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 0: input down
			controller.handleMessage(InputController.MESSAGE_EDITOR_INPUT_ACTION_DOWN, point);
			break;
		case MotionEvent.ACTION_MOVE:
			// 1: input move
			controller.handleMessage(InputController.MESSAGE_EDITOR_INPUT_ACTION_MOVE, point);
			break;
		case MotionEvent.ACTION_UP:
			// 2: input up
			controller.handleMessage(InputController.MESSAGE_EDITOR_INPUT_ACTION_UP, point);
			break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		drawModel(c);
		// The input state adds its feedback on top: the stroke being drawn, a rectangle being
		// dragged or the selection border.
		controller.getInputState().draw(c);
	}

	/**
	 * Draws every visible element of the model, in list order.
	 */
	public void drawModel(Canvas c) {
		for (IElement e : Elements.getModel().getElements()) {
			if (e.isVisible()) {
				e.draw(c);
			}
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 9: zoom in, 10: zoom out; the controller reads the focus from the detector. Each
			// handled step starts the next factor from 1 again.
			controller.handleMessage(detector.getScaleFactor() > 1 ? InputController.MESSAGE_ZOOM_IN : InputController.MESSAGE_ZOOM_OUT, detector);
			return true;
		}
	}
}
