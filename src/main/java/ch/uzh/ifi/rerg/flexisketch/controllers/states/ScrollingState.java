/*
 * Pans the canvas while a finger drags, and move and up run the same step.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/*
 * In the ScrollingState, dragging on the touch screen allows the user to move
 * the canvas.
 */
public final class ScrollingState implements InputState {

	private final PointF lastPoint = new PointF();

	@Override
	public InputState down(float x, float y) {
		lastPoint.set(x, y);
		UserLogging.n("Scrolling the canvas");
		return this;
	}

	@Override
	public InputState move(float x, float y) {
		return up(x, y);
	}

	@Override
	public InputState up(float x, float y) {
		// Each call shifts all elements by the distance since the last point and then updates it,
		// so the steps add up to the whole drag. For example, down at (100,100), move to (110,95)
		// shifts by (10,-5), and up at (120,95) shifts by (10,0).
		Elements.getModel().moveAll(x - lastPoint.x, y - lastPoint.y);
		lastPoint.set(x, y);
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		return;
	}

}
