/*
 * Adds Android drawing to the shared rectangle-drag input: it paints the dragged boundaries with
 * the sketch paint, and getBoundaries turns the start and end points into an ordered rectangle at
 * least 60 units wide and high.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.states;

import android.graphics.Canvas;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.RectangleInput;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

public abstract class ARectangleInput extends RectangleInput {

	/**
	 * Draws the dragged rectangle; the core's RectangleInput no longer draws (DrawingHandler does).
	 */
	public void draw(final Object canvasObject, final RectJ boundaries, final PointJ[] points) {
		// The canvas arrives as Object and must be an Android Canvas, or this cast throws.
		final Canvas canvas = (Canvas) canvasObject;
		final RectF rect = new RectF(boundaries.left, boundaries.top, boundaries.right, boundaries.bottom);
		canvas.drawRect(rect, PaintLibrary.getLibrary().getSketchPaint());
	}

	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.controllers.states.RectangleInput#getBoundaries()
	 */
	@Override
	public RectJ getBoundaries() {
		final float minSize = 60.0f;

		// Taking min and max lets the drag run in any direction while keeping left at most right
		// and top at most bottom.
		float left = Math.min(startPoint.x, endPoint.x);
		float right = Math.max(startPoint.x, endPoint.x);
		float top = Math.min(startPoint.y, endPoint.y);
		float bottom = Math.max(startPoint.y, endPoint.y);

		float width = right - left;
		float height = bottom - top;
		float widthDiff = minSize - width;
		float heightDiff = minSize - height;

		// A short side grows equally about its centre; for example, width 20 gives a diff of 40,
		// so each edge moves out by 20 and the width becomes 60.
		if (widthDiff > 0) {
			left = left - widthDiff / 2;
			right = right + widthDiff / 2;
		}
		if (heightDiff > 0) {
			top = top - heightDiff / 2;
			bottom = bottom + heightDiff / 2;
		}

		return new RectJ(left, top, right, bottom);
	}
}
