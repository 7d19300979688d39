/*
 * Tracks a one-finger drag as two corner points and turns it into a rectangle. Down fixes both
 * corners, move updates the end corner, and up applies the final point and passes the normalized
 * rectangle to the subclass's complete, whose returned state becomes the next one. While dragging,
 * draw shows the rectangle through the overridable draw(Canvas, RectF).
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;

public abstract class AbstractRectangleInput implements InputState {

	private final PointF startPoint = new PointF();
	private final PointF endPoint = new PointF();

	@Override
	public final InputState down(float x, float y) {
		startPoint.set(x, y);
		endPoint.set(x, y);
		return this;
	}

	@Override
	public final InputState move(float x, float y) {
		endPoint.set(x, y);
		return this;
	}

	@Override
	public final InputState up(float x, float y) {
		move(x, y);
		return complete(getBoundaries());
	}

	@Override
	public final void draw(Canvas canvas) {
		// A tap with no movement draws nothing, yet up still completes with a padded rectangle.
		if (startPoint.x != endPoint.x || startPoint.y != endPoint.y) {
			draw(canvas, getBoundaries());
		}
	}

	/*
	 * Draws the user's current selection.
	 */
	public void draw(Canvas canvas, RectF boundaries) {
		canvas.drawRect(boundaries, PaintLibrary.getLibrary().getSketchPaint());
	}

	/*
	 * Called when the user lifts their finger off the screen once.
	 */
	abstract InputState complete(RectF boundaries);

	private RectF getBoundaries() {
		float leftPointF, rightPointF, topPointF, bottomPointF;
		leftPointF = Math.min(startPoint.x, endPoint.x);
		rightPointF = Math.max(startPoint.x, endPoint.x);
		topPointF = Math.min(startPoint.y, endPoint.y);
		bottomPointF = Math.max(startPoint.y, endPoint.y);

		// Ensure minimum size of selection
		final int minSize = 30;
		// A side shorter than 30 is padded equally at both ends. A drag from (100,100) to
		// (110,150) gives a horizontal delta of 20, so left becomes 90 and right 120, while the
		// 50-high side stays 100 to 150.
		float horizontalSizeDelta = minSize - rightPointF + leftPointF;
		float verticalSizeDelta = minSize - bottomPointF + topPointF;
		if (horizontalSizeDelta > 0) {
			leftPointF -= horizontalSizeDelta / 2;
			rightPointF += horizontalSizeDelta / 2;
		}
		if (verticalSizeDelta > 0) {
			topPointF -= verticalSizeDelta / 2;
			bottomPointF += verticalSizeDelta / 2;
		}

		return new RectF(leftPointF, topPointF, rightPointF, bottomPointF);
	}

}
