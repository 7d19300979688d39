/*
 * Tells a tap from a drag, using the first touch point that down records.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/*
 * When in the SelectState the user can select an object by tapping on the
 * touch screen; dragging instead starts sketching.
 */
public final class SelectState implements InputState {

	private final PointF firstPoint = new PointF();

	@Override
	public InputState down(float x, float y) {
		firstPoint.set(x, y);
		return this;
	}

	@Override
	public InputState move(float x, float y) {
		float moveX = firstPoint.x - x;
		float moveY = firstPoint.y - y;
		if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
			// The sketch state is replayed from the original touch point, so the stroke is not cut
			// short. With down at (50,50) and a move to (55,62), y differs by 12, which exceeds
			// 10, so a stroke starts at (50,50).
			return new SketchState().down(firstPoint.x, firstPoint.y).move(x, y);
		}
		return this;
	}

	@Override
	public InputState up(float x, float y) {
		IElement selectedElement = Elements.getModel().selectElement(x, y);
		if (selectedElement != null) {
			UserLogging.n("Selected an object on the canvas");
			return new MoveState(selectedElement);
		}
		// A tap on empty space keeps this state.
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		return;
	}
}
