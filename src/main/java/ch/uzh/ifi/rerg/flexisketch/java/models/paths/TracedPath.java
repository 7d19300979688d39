/*
 * Records a stroke as an ordered list of move, line and quadratic steps, together with its own
 * copy of the paint and a bounding box. Each add method appends a step and then widens the box
 * through a private helper. A box that reports isAtZero counts as holding no point yet, so a move
 * seeds it. Translate and scale replace every step with its transformed result and then rebuild
 * the box from scratch.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class TracedPath {

	@Element(name = "paint")
	private PaintJ paint;

	/**
	 * XStream skips this list while Simple XML writes it. It is the same live list that getTrace
	 * returns, so steps added through it do not update the boundaries.
	 */
	@XStreamOmitField
	@ElementList(name = "actions")
	public final List<IPathAction> actions;

	@Element(name = "boundaries")
	private RectJ boundaries;

	/**
	 * Lets Simple XML rebuild an instance from the three serialized fields; the given list is kept
	 * as it is.
	 */
	private TracedPath(
			@ElementList(name = "actions") List<IPathAction> actions,
			@Element(name = "paint") PaintJ paint,
			@Element(name = "boundaries") RectJ boundaries) {
		this.actions = actions;
		this.paint = paint;
		this.boundaries = boundaries;
	}

	public TracedPath(PaintJ paint) {
		this.actions = new LinkedList<>();
		this.paint = new PaintJ(paint);
		this.boundaries = new RectJ();
	}

	/**
	 * The step list is new, but it holds the same step objects as the source.
	 */
	public TracedPath(TracedPath path) {
		this.paint = new PaintJ(path.paint);
		this.actions = new LinkedList<>(path.actions);
		this.boundaries = new RectJ(path.boundaries);
	}

	public List<IPathAction> getTrace() {
		return this.actions;
	}

	public void moveTo(float x, float y) {
		this.actions.add(new PathActionMove(x, y));
		this.boundariesMove(x, y);
	}

	public void lineTo(float x, float y) {
		this.actions.add(new PathActionLine(x, y));
		this.boundariesLine(x, y);
	}

	public void lineFromTo(float fromX, float fromY, float toX, float toY) {
		this.moveTo(fromX, fromY);
		this.lineTo(toX, toY);
	}

	public void quadTo(float x1, float y1, float x2, float y2) {
		this.actions.add(new PathActionQuad(x1, y1, x2, y2));
		this.boundariesQuad(x1, y1, x2, y2);
	}

	public void reset() {
		this.actions.clear();
		this.boundaries.resetToZero();
	}

	public void translate(float delta_x, float delta_y) {
		// Iterating over a copy while refilling the original keeps the same final list object,
		// which callers of getTrace may hold.
		List<IPathAction> oldActions = new LinkedList<>(actions);
		actions.clear();
		for (IPathAction action : oldActions) {
			actions.add(action.translate(delta_x, delta_y));
		}
		// Clearing first keeps the old, untransformed box from being joined into the new one.
		this.boundaries.resetToZero();
		this.calculatePathBounds();
	}

	public void scale(float sx, float sy) {
		List<IPathAction> oldActions = new LinkedList<>(actions);
		actions.clear();
		for (IPathAction action : oldActions) {
			actions.add(action.scale(sx, sy));
		}
		this.boundaries.resetToZero();
		this.calculatePathBounds();
	}

	/**
	 * Returns the live box, unlike getPaint, which hands out a copy.
	 */
	public RectJ getBoundaries() {
		return this.boundaries;
	}

	public boolean isEmpty() {
		return this.actions.isEmpty();
	}

	public PaintJ getPaint() {
		return new PaintJ(this.paint);
	}

	/**
	 * Stores the caller's object itself, whereas the constructors copy the paint.
	 */
	public void setPaint(PaintJ paint) {
		this.paint = paint;
	}

	/**
	 * Example: with the box at zero, moveTo(5, 8) sets left and right to 5 and top and bottom to
	 * 8; later points only widen it.
	 */
	private void boundariesMove(float x, float y) {
		if (this.boundaries.isAtZero()) {
			this.boundaries.left = x;
			this.boundaries.right = x;
			this.boundaries.top = y;
			this.boundaries.bottom = y;
		} else {
			this.boundaries.union(x, y);
		}
	}

	/**
	 * Lines never seed the box, so they rely on an earlier move having done so.
	 */
	private void boundariesLine(float x, float y) {
		this.boundaries.union(x, y);
	}

	private void boundariesQuad(float x1, float y1, float x2, float y2) {
		this.boundaries.union(x1, y1);
		this.boundaries.union(x2, y2);
	}

	/**
	 * Applies the same rules as the incremental helpers, so the rebuilt box matches what adding
	 * the same steps one by one gives; steps of other types are ignored.
	 */
	private void calculatePathBounds() {
		for (IPathAction action : this.actions) {
			if (action instanceof PathActionMove) {
				if (this.boundaries.isAtZero()) {
					this.boundaries.left = ((PathActionMove) action).getX();
					this.boundaries.right = ((PathActionMove) action).getX();
					this.boundaries.top = ((PathActionMove) action).getY();
					this.boundaries.bottom = ((PathActionMove) action).getY();
				} else {
					this.boundaries.union(((PathActionMove) action).getX(),
							((PathActionMove) action).getY());
				}
			}
			if (action instanceof PathActionLine) {
				this.boundaries.union(((PathActionLine) action).getX(),
						((PathActionLine) action).getY());
			}
			if (action instanceof PathActionQuad) {
				this.boundaries.union(((PathActionQuad) action).getX1(),
						((PathActionQuad) action).getY1());
				this.boundaries.union(((PathActionQuad) action).getX2(),
						((PathActionQuad) action).getY2());
			}
		}
	}
}
