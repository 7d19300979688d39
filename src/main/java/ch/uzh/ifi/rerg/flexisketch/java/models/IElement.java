/*
 * Common element contract: visibility, an integer id, drawing onto a canvas passed as Object,
 * touch tests, stored and visible boundaries, relative and absolute move and scale, an origin, and
 * an element to merge with.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

public interface IElement {
	public boolean isVisible();

	public void setVisible(boolean visible);

	public void setID(int id);

	public int getID();

	public void draw(Object canvas);

	public boolean checkTouch(float coord_x, float coord_y);

	public void drawSelectionBorder(Object canvas);

	public RectJ getBoundaries();

	public RectJ getVisibleBoundaries();

	public void move(float dx, float dy);

	public void moveAbsolute(float dx, float dy);

	public void scale(float scx, float scy);

	public void scaleAbsolute(float sc);

	public PointJ getOrigin();
	
	public IElement getForMerge();
}
