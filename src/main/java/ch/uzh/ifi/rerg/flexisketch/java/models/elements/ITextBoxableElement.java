/*
 * Element that gives where a text box connector starts: an initial point, and one computed from
 * the box's size, origin and end point.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

public interface ITextBoxableElement extends IElement {
	
	public PointJ getInitialConnectionPoint(); //Should be on the outline.
	
	public PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin, PointJ endPoint);

}
