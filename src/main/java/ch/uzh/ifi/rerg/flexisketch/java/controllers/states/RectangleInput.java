/*
 * A press sets both corners and each move shifts only the end corner. A release applies one last
 * move, then hands the bounding rectangle and both corners to complete, and returns whatever state
 * complete gives. The down, move and up steps are final, so a subclass can change only what
 * complete does.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * Drag gesture from startPoint to endPoint. Subclasses decide what completing produces; the
 * rectangle and the points are public, so a view can draw the gesture while it lasts.
 */
public abstract class RectangleInput implements IInputState {
	protected final PointJ startPoint = new PointJ();
	protected final PointJ endPoint = new PointJ();

	public final IInputState down(float coord_x, float coord_y) {
		startPoint.set(coord_x, coord_y);
		endPoint.set(coord_x, coord_y);
		return this;
	}

	public final IInputState move(float coord_x, float coord_y) {
		endPoint.set(coord_x, coord_y);
		return this;
	}

	public final IInputState up(float coord_x, float coord_y) {
		// The move must run first so the release position is part of the rectangle and the points.
		move(coord_x, coord_y);
		return complete(getBoundaries(), getPoints());
	}

	/**
	 * Returns new PointJ objects, so callers can keep or change them without touching the live
	 * corners.
	 */
	public PointJ[] getPoints() {
		PointJ p1 = new PointJ(startPoint.x, startPoint.y);
		PointJ p2 = new PointJ(endPoint.x, endPoint.y);
		PointJ[] points = { p1, p2 };
		return points;
	}

	/**
	 * Orders the corners so left is at most right and top at most bottom, whatever the drag
	 * direction. It then widens any side shorter than 60 equally about its centre. For example, a
	 * drag from (100,100) to (120,300) has width 20, which grows by 40 to left 80 and right 140,
	 * while the height of 200 stays.
	 */
	public RectJ getBoundaries() {
		final float minSize = 60.0f;

		float left = Math.min(startPoint.x, endPoint.x);
		float right = Math.max(startPoint.x, endPoint.x);
		float top = Math.min(startPoint.y, endPoint.y);
		float bottom = Math.max(startPoint.y, endPoint.y);

		float width = right - left;
		float height = bottom - top;
		float widthDiff = minSize - width;
		float heightDiff = minSize - height;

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

	protected abstract IInputState complete(RectJ boundaries, PointJ[] points);
}
