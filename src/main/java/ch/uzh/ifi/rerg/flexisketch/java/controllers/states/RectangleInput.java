package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

/**
 * Drag gesture from startPoint to endPoint. Subclasses derive the rectangle and decide what
 * completing produces.
 */
public abstract class RectangleInput implements InputState {
	protected final PointJ startPoint = new PointJ();
	protected final PointJ endPoint = new PointJ();

	public final InputState down(float coord_x, float coord_y) {
		startPoint.set(coord_x, coord_y);
		endPoint.set(coord_x, coord_y);
		return this;
	}

	public final InputState move(float coord_x, float coord_y) {
		endPoint.set(coord_x, coord_y);
		return this;
	}

	public final InputState up(float coord_x, float coord_y) {
		// Records the release position first, so complete sees the final point.
		move(coord_x, coord_y);
		return complete(getBoundaries(), getPoints());
	}

	public final void draw(Object canvasWrapper) {
		// Nothing is drawn until the pointer has moved away from the start point.
		if (startPoint.x != endPoint.x || startPoint.y != endPoint.y)
			draw(canvasWrapper, getBoundaries(), getPoints());
	}

	/**
	 * These are copies, so subclasses can keep or change them without touching the live points.
	 */
	private PointJ[] getPoints() {
		PointJ p1 = new PointJ(startPoint.x, startPoint.y);
		PointJ p2 = new PointJ(endPoint.x, endPoint.y);
		PointJ[] points = { p1, p2 };
		return points;
	}

	protected abstract RectJ getBoundaries();

	protected abstract InputState complete(RectJ boundaries, PointJ[] points);

	protected abstract void draw(Object canvasWrapper, RectJ rect,
			PointJ[] points);
}
