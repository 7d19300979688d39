package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.views.actions.ActionLine;
import ch.uzh.ifi.rerg.flexisketch.android.views.actions.ActionMove;
import ch.uzh.ifi.rerg.flexisketch.android.views.actions.ActionQuad;
import ch.uzh.ifi.rerg.flexisketch.android.views.actions.PathAction;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Wrapper for {@link Path}s. Every method invocation is captured in an action list.
 */
@Root
public class TracedPath {

	/**
	 * {@link List} of all {@link PathAction}.
	 */
	@XStreamOmitField
	// ignored by xstream serialization
	@ElementList
	public final List<PathAction> actions;

	/**
	 * The {@link Path}.
	 */
	private final Path path;

	/**
	 * The {@link Paint} used to draw the {@link Path}.
	 */
	@Element
	private Paint paint;

	/**
	 * Creates an empty path drawn with a copy of the given {@link Paint}.
	 * 
	 * @param paint
	 *            : a paint used to visualize the path
	 */
	public TracedPath(Paint paint) {
		// The paint is copied so that later changes to the caller's Paint, such as a shared one
		// from PaintLibrary, do not alter this path.
		this.actions = new LinkedList<PathAction>();
		this.path = new Path();
		this.paint = new Paint(paint);
	}

	/**
	 * A constructor that sets the path's action list.
	 * 
	 * @param actions
	 *            : a list of path actions {@link PathAction}
	 * @param paint
	 *            : a paint used to visualize the path
	 */
	private TracedPath(@ElementList(name = "actions") List<PathAction> actions, @Element(name = "paint") Paint paint) {
		// Used when reading XML. The Path itself is not stored, so it is rebuilt by replaying the
		// saved actions in order. The given list is kept as is, and later calls append to it.
		this.path = new Path();
		for (PathAction action : actions) {
			action.apply(this.path);
		}
		this.actions = actions;
		this.paint = paint;
	}

	/**
	 * @param path
	 *            : an existing {@link TracedPath}
	 */
	public TracedPath(TracedPath path) {
		// The list is new, but it holds the same PathAction objects as the source path.
		this.path = new Path(path.path);
		this.paint = new Paint(path.paint);
		this.actions = new LinkedList<PathAction>(path.actions);
	}

	/**
	 * @return the {@link TracedPath}'s {@link PathAction}s
	 */
	public List<PathAction> getTrace() {
		// Returns the live list. Changing it does not change the drawn Path, so the two can drift
		// apart.
		return actions;
	}

	/**
	 * Captures and applies the {@link Path}'s moveTo-action.
	 * 
	 * @param x
	 *            : x coordinate of the target point of the action
	 * @param y
	 *            : y coordinate of the target point of the action
	 */
	public void moveTo(float x, float y) {
		// The Path and the action list are updated together so that replaying the actions rebuilds
		// the same Path.
		path.moveTo(x, y);
		actions.add(new ActionMove(x, y));
	}

	/**
	 * Captures and applies the {@link Path}'s lineTo-action.
	 * 
	 * @param x
	 *            : x coordinate of the target point of the action
	 * @param y
	 *            : y coordinate of the target point of the action
	 */
	public void lineTo(float x, float y) {
		path.lineTo(x, y);
		actions.add(new ActionLine(x, y));
	}

	/**
	 * Captures and applies a moveTo-action to the source point followed by a lineTo-action to the
	 * target point.
	 * 
	 * @param startX
	 *            : x coordinate of the source point of the action
	 * @param startY
	 *            : y coordinate of the source point of the action
	 * @param x
	 *            : x coordinate of the target point of the action
	 * @param y
	 *            : y coordinate of the target point of the action
	 */
	public void lineFromTo(float startX, float startY, float x, float y) {
		moveTo(startX, startY);
		lineTo(x, y);
	}

	/**
	 * Captures and applies the {@link Path}'s quadTo-action.
	 * 
	 * @param x1
	 *            : x coordinate of the control point
	 * @param y1
	 *            : y coordinate of the control point
	 * @param x2
	 *            : x coordinate of the end point
	 * @param y2
	 *            : y coordinate of the end point
	 */
	public void quadTo(float x1, float y1, float x2, float y2) {
		path.quadTo(x1, y1, x2, y2);
		actions.add(new ActionQuad(x1, y1, x2, y2));
	}

	/**
	 * Clear the {@link Path} and remove all {@link PathAction}s.
	 */
	public void reset() {
		actions.clear();
		path.reset();
	}

	/**
	 * Translate the {@link Path}. That includes applying the
	 * {@link PathAction#translate(float, float)}-operation on all {@link PathAction}s.
	 * 
	 * @param delta_x
	 *            : the dx to translate by
	 * @param delta_y
	 *            : the dy to translate by
	 */
	public void translate(float delta_x, float delta_y) {
		// The Path is moved by the matrix and each action is replaced by what translate returns,
		// which keeps both in step. For example, translating by (5, -5) moves the point (10, 20)
		// on the Path to (15, 15).
		Matrix m = new Matrix();
		m.preTranslate(delta_x, delta_y);
		this.path.transform(m);
		// This loops over a copy, because the live list is cleared and refilled inside the loop.
		List<PathAction> oldActions = new LinkedList<PathAction>(this.actions);
		this.actions.clear();
		for (PathAction action : oldActions) {
			this.actions.add(action.translate(delta_x, delta_y));
		}
	}

	/**
	 * Scale the {@link Path}. That includes applying the {@link PathAction#scale(float, float)}-operation on
	 * all {@link PathAction}s.
	 * 
	 * @param sx
	 *            : the x factor to scale by
	 * @param sy
	 *            : the y factor to scale by
	 */
	public void scale(float sx, float sy) {
		// Scaling is about the origin, not the path's centre. A point at (10, 20) with sx 2 and sy
		// 3 moves to (20, 60), so a shape away from (0, 0) also shifts.
		Matrix m = new Matrix();
		m.preScale(sx, sy);
		this.path.transform(m);
		List<PathAction> oldActions = new LinkedList<PathAction>(this.actions);
		this.actions.clear();
		for (PathAction action : oldActions) {
			this.actions.add(action.scale(sx, sy));
		}
	}

	/**
	 * Draw the {@link Path} on the specified {@link Canvas}.
	 * 
	 * @param canvas
	 *            : the specified {@link Canvas}
	 */
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	/**
	 * Compute the {@link Path}'s bounds.
	 * 
	 * @param boundaries
	 *            : the {@link RectF} to receive the bounds
	 * @param exact
	 *            : true, if the boundaries shall be computed exactly
	 */
	public void computeBounds(RectF boundaries, boolean exact) {
		path.computeBounds(boundaries, exact);
	}

	public boolean isEmpty() {
		if (path.isEmpty()) {
			return true;
		}
		return false;
	}

	public Path getPath() {
		// Returns a copy, so callers cannot change this path's geometry through it.
		return new Path(path);
	}

	public Paint getPaint() {
		// Returns a copy, so changing it does not change how this path is drawn.
		return new Paint(paint);
	}

	/**
	 * Unlike the constructor, this keeps the given instance, so later changes to it show up in
	 * draw.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

}
