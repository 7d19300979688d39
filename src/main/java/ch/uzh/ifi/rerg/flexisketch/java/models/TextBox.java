package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Text boxes have an offset relative to the connection point
 * of the element they are attached to. This superclass holds
 * the functionality of this offset.
 */
@XStreamAlias("Label")
@Root
public abstract class TextBox extends TextElement {

    /**
     * Offset from the parent's initial connection point to this box's origin; move and scale
     * change only this, so the box follows its parent.
     */
    @XStreamOmitField
    @Element(name = "offset")
    protected PointJ offset;

    /**
     * Must be set before use: isVisible, getOrigin, startPoint and endPoint all dereference it.
     */
    @XStreamOmitField
    @Element(name = "parent")
    protected ITextBoxableElement parent;

    private int textColor;

    @XStreamOmitField
    private boolean selected = false;

    /**
     * whether the text box is hidden or not
     */
    @XStreamOmitField
    @Attribute(name = "hidden")
    protected boolean hidden = false;

    /**
     * @return true if element is currently selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * @return true if text box and parent are visible
     */
    @Override
    public boolean isVisible() {
        // A box counts as visible only while both it and its parent are visible.
        return parent.isVisible() && visible;
    }

    public IElement getParent() {
        return parent;
    }

    /**
     * @return the current position
     */
    @Override
    public PointJ getOrigin() {
        // The position is derived on each call from the parent's connection point plus the offset.
        PointJ origin = parent.getInitialConnectionPoint();
        origin.offset(offset.x, offset.y);
        return origin;
    }

    /**
     * @param textColor is the new text color
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        offset.offset(delta_x, delta_y);
    }

    @Override
    public void scale(float sx, float sy) {
        RectJ vb = getVisibleBoundaries();
        // Scales the visible box's center relative to the connection point, not its corner; e.g.
        // offset.x 10, width 60, sx 2: (10 + 30) * 2 - 30 = 50.
        offset.x = (offset.x + vb.width()/2) * sx - vb.width()/2;
        offset.y = (offset.y + vb.height()/2) * sy - vb.height()/2;
    }

    /**
     * Hides or shows the text box
     * @param hidden boolean value
     */
    void hide(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * @return true if the text box is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @return the start point of the text box
     */
    protected PointJ startPoint() {
        RectJ r = getVisibleBoundaries();
        PointJ origin = getOrigin();
        // The parent decides the start point; it gets this box's size, origin and the anchor from
        // endPoint.
        PointJ start = parent.getStartPoint(r.width(), r.height(), origin, endPoint());
        return start;
    }

    /**
     * @return the end point of the text box
     */
    protected PointJ endPoint() {
        PointJ origin = getOrigin();
        PointJ endPoint = new PointJ();
        // Arguments are (dx, dy), not (dy, dx), so the angle is 0 when the parent's center lies
        // straight along +y from this box's center and grows toward +x.
        float angle = (float) Math.atan2(
                parent.getBoundaries().centerX()-(origin.x+getWidth()/2.0f),
                parent.getBoundaries().centerY()-(origin.y+getHeight()/2.0f));
        // Eight 45-degree sectors centered on multiples of pi/4 pick the side midpoint or corner
        // facing the parent; e.g. angle 0 gives the bottom middle, angle pi/4 the bottom right
        // corner.
        if (Math.PI / 8 >= angle && angle > -Math.PI / 8) {
            endPoint.x = origin.x + getWidth() / 2.0f;
            endPoint.y = origin.y + getHeight();
        } else if (3 * Math.PI / 8 >= angle && angle > Math.PI / 8) {
            endPoint.x = origin.x + getWidth();
            endPoint.y = origin.y + getHeight();
        } else if (5 * Math.PI / 8 >= angle && angle > 3 * Math.PI / 8) {
            endPoint.x = origin.x + getWidth();
            endPoint.y = origin.y + getHeight() / 2.0f;
        } else if (7 * Math.PI / 8 >= angle && angle > 5 * Math.PI / 8) {
            endPoint.x = origin.x + getWidth();
            endPoint.y = origin.y;
        } else if (-7 * Math.PI / 8 < angle && angle <= -5 * Math.PI / 8) {
            endPoint.x = origin.x;
            endPoint.y = origin.y;
        } else if (-5 * Math.PI / 8 < angle && angle <= -3 * Math.PI / 8) {
            endPoint.x = origin.x;
            endPoint.y = origin.y + getHeight() / 2.0f;
        } else if (-3 * Math.PI / 8 < angle && angle <= -Math.PI / 8) {
            endPoint.x = origin.x;
            endPoint.y = origin.y + getHeight();
        } else {
            // Reached for angles beyond 7*pi/8 in either direction, where the parent lies toward
            // -y; uses the top middle.
            endPoint.x = origin.x + getWidth() / 2.0f;
            endPoint.y = origin.y;
        }

        return endPoint;
    }

    /**
     * Everything that belongs to drawing the text box
     * @param canvas is the canvas on which should be drawn
     */
    @Override
    public abstract void draw(Object canvas);

    /**
     * Draw of the border for selected elements
     * @param canvas is the canvas on which should be drawn
     */
    @Override
    public abstract void drawSelectionBorder(Object canvas);
}
