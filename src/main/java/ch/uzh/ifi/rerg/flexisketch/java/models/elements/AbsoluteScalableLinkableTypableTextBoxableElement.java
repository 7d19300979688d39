/*
 * Base for typed elements that can be scaled, linked and given a text box. Absolute moves and
 * scales route into the element's relative move and a uniform scale, and the minimal size is 60 by
 * 60. Both text box helpers read the padded visible boundaries to choose where a connector leaves
 * the element.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

public abstract class AbsoluteScalableLinkableTypableTextBoxableElement extends TypableElement implements
		IScalableElement, ILinkableElement, ITextBoxableElement {

	public void moveAbsolute(float dx, float dy) {
		move(dx, dy);
	}

	public void scaleAbsolute(float sc) {
		scale(sc, sc);
	}

	/**
	 * Builds a new array on each call, so callers can change it freely.
	 */
	public float[] getMinimalSize() {
		float min = 60;
		float[] minSize = {min, min};
		return minSize;
	}

	/**
	 * Bottom-left corner of the visible boundaries.
	 */
	public PointJ getInitialConnectionPoint() {
		RectJ boundaries = getVisibleBoundaries();
		PointJ origin = new PointJ(boundaries.left, boundaries.bottom);
		return origin;
	}

	/**
	 * atan2 gets x first, so angle 0 points toward larger y and grows toward larger x. The eight
	 * 45-degree sectors map to the bottom centre, the corners and the side midpoints. For example,
	 * a text box straight to the right gives pi/2, which is the middle of the right side. Angles
	 * near plus or minus pi fall through to the top centre. endPoint is not read.
	 */
	public PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin,
			PointJ endPoint) {
		// Find angle of the straight line from element center to textbox center
		RectJ myBoundaries = getVisibleBoundaries();
		float xAngle = tbOrigin.x + tbWidth / 2 - myBoundaries.centerX();
		float yAngle = tbOrigin.y + tbHeight / 2 - myBoundaries.centerY();
		float angle = (float) Math.atan2(xAngle, yAngle);

		PointJ startPoint = new PointJ();
		if (Math.PI / 8 >= angle && angle > -Math.PI / 8) {
			startPoint.x = myBoundaries.centerX();
			startPoint.y = myBoundaries.bottom;
		} else if (Math.PI * 3 / 8 >= angle && angle > Math.PI / 8) {
			startPoint.x = myBoundaries.right;
			startPoint.y = myBoundaries.bottom;
		} else if (Math.PI * 5 / 8 >= angle && angle > Math.PI * 3 / 8) {
			startPoint.x = myBoundaries.right;
			startPoint.y = myBoundaries.centerY();
		} else if (Math.PI * 7 / 8 >= angle && angle > Math.PI * 5 / 8) {
			startPoint.x = myBoundaries.right;
			startPoint.y = myBoundaries.top;
		} else if (-Math.PI * 7 / 8 < angle && angle <= -Math.PI * 5 / 8) {
			startPoint.x = myBoundaries.left;
			startPoint.y = myBoundaries.top;
		} else if (-Math.PI * 5 / 8 < angle && angle <= -Math.PI * 3 / 8) {
			startPoint.x = myBoundaries.left;
			startPoint.y = myBoundaries.centerY();
		} else if (-Math.PI * 3 / 8 < angle && angle <= -Math.PI / 8) {
			startPoint.x = myBoundaries.left;
			startPoint.y = myBoundaries.bottom;
		} else {
			startPoint.x = myBoundaries.centerX();
			startPoint.y = myBoundaries.top;
		}

		return startPoint;
	}
}
