/*
 * Shared base for sketch elements. It keeps visibility, an id and stored boundaries, and derives
 * visible boundaries that pad any side shorter than 60 units. Touch tests and the origin both read
 * these padded boundaries, not the stored ones. Absolute move and scale do nothing here, and
 * getForMerge returns null.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

abstract class ElementImpl implements IElement {
	// Properties to store in XML
	@XStreamOmitField
	@Attribute(name = "visible")
	protected boolean visible = true;
	@XStreamAlias("uid")
	protected @XStreamOmitField
	int uid = 0;
	@Element
	public RectJ boundaries;
	protected RectJ visibleBoundaries;

	// Methods
	public boolean checkTouch(float coord_x, float coord_y) {
		return getVisibleBoundaries().contains(coord_x, coord_y);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setID(int id) {
		this.uid = id;
	}

	public int getID() {
		return uid;
	}

	public RectJ getBoundaries() {
		return new RectJ(boundaries); // return a copy => IElement responsible
										// to rematerialize changes
	}

	/**
	 * Works on the copy from getBoundaries, so padding never alters the stored rectangle. For
	 * example, a box from left 10 to right 30 is 20 wide, so off is 20 and it becomes left -10,
	 * right 50.
	 */
	public RectJ getVisibleBoundaries() {
		RectJ bounds = new RectJ();
		float minsize = 60;
		bounds = this.getBoundaries();
		float actSizeX = Math.abs(bounds.right - bounds.left);
		float actSizeY = Math.abs(bounds.top - bounds.bottom);
		if (actSizeX < minsize) {
			float off = (minsize - actSizeX) / 2;
			bounds.right = bounds.right + off;
			bounds.left = bounds.left - off;
		}
		if (actSizeY < minsize) {
			float off = (minsize - actSizeY) / 2;
			bounds.bottom = bounds.bottom + off;
			bounds.top = bounds.top - off;
		}
		return bounds;
	}

	public PointJ getOrigin() {
		RectJ boundaries = getVisibleBoundaries();
		PointJ origin = new PointJ(boundaries.left, boundaries.top);
		return origin;
	}

	public IElement getForMerge() {
		return null;
	}

	public void moveAbsolute(float dx, float dy) {
	}

	public void scaleAbsolute(float sc) {
	}

	/**
	 * Returns whichever of p1 and p2 lies nearer to p3; on a tie p2 is returned.
	 */
	protected PointJ min(PointJ p1, PointJ p2, PointJ p3) {
		double l1, l2;

		l1 = getHypothenusis(p1, p3);
		l2 = getHypothenusis(p2, p3);
		if (l1 < l2)
			return p1;
		else
			return p2;
	}

	/**
	 * Euclidean distance between the two points.
	 */
	private double getHypothenusis(PointJ p1, PointJ p3) {
		double a, b;
		a = Math.pow(p1.x - p3.x, 2);
		b = Math.pow(p1.y - p3.y, 2);
		return Math.abs(Math.sqrt(a + b));
	}

}
