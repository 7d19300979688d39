package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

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
public class TextBox extends TextElement {

    /**
     * Offset from the parent's initial connection point to this box's origin; move and scale
     * change only this, so the box follows its parent.
     */
    @XStreamOmitField
    @Element(name = "offset")
    public PointJ offset;

    /**
     * Server ID of the element the box belongs to. The element itself is looked up through the
     * controller whenever it is needed; a box whose parent cannot be found stands at its offset.
     */
    @XStreamOmitField
    @Element(name = "parent")
    protected UUID parent;

    private int textColor = PaintJ.ColorJ.BLACK.getRGB();

    @XStreamOmitField
    private boolean selected = false;

    /**
     * whether the text box is hidden or not
     */
    @XStreamOmitField
    @Attribute(name = "hidden")
    protected boolean hidden = false;

    /**
     * Constructor used when loading from XML. If no boundaries were stored, they are computed with
     * getBoundaries.
     */
    public TextBox(@Attribute(name = "visible") boolean visible,
            @Attribute(name = "text") String text,
            @Attribute(name = "hidden") boolean hidden,
            @Element(name = "parent") UUID parent,
            @Element(name = "offset") PointJ offset,
            @Element(name = "boundaries") RectJ boundaries,
            @Element(name = "serverID") UUID serverID) {
        this.visible = visible;
        this.text = text;
        this.hidden = hidden;
        this.parent = parent;
        this.offset = offset;
        this.serverID = serverID;
        if (boundaries == null) {
            this.boundaries = getBoundaries();
        } else {
            this.boundaries = boundaries;
        }
    }

    /**
     * The box starts with a zero offset from its parent.
     */
    public TextBox(final String text, final UUID parent) {
        this(text, parent, new PointJ());
    }

    public TextBox(final String text, final UUID parent, final PointJ offset) {
        this.text = text;
        this.parent = parent;
        // The offset is copied, so later changes to the caller's point do not move this box.
        this.offset = new PointJ(offset.x, offset.y);
        this.boundaries = getBoundaries();
    }

    /**
     * Keeps the original serverID, so the copy stands for the same element.
     */
    public static TextBox deepCopy(TextBox textBox) {
        TextBox result = new TextBox(textBox.text, textBox.parent, textBox.offset);
        result.visible = textBox.visible;
        result.hidden = textBox.hidden;
        result.textColor = textBox.textColor;
        result.serverID = UUID.fromString(textBox.serverID.toString());
        return result;
    }

    /**
     * @return the element the box belongs to, or null if it is not in the sketch
     */
    private ITextBoxableElement getParentElement() {
        IElement element = Controller.getElementByServerId(parent);
        return element instanceof ITextBoxableElement ? (ITextBoxableElement) element : null;
    }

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
        // A box counts as visible only while both it and its parent are visible. A box whose
        // parent is not in the sketch (e.g. of a deleted link) is not shown.
        ITextBoxableElement parentElement = getParentElement();
        return parentElement != null && parentElement.isVisible() && visible;
    }

    public UUID getParent() {
        return parent;
    }

    /**
     * @return the current position
     */
    @Override
    public PointJ getOrigin() {
        // The position is derived on each call from the parent's connection point plus the offset.
        ITextBoxableElement parentElement = getParentElement();
        PointJ origin = parentElement == null ? new PointJ() : parentElement.getInitialConnectionPoint();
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
    public void hide(boolean hidden) {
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
    public PointJ startPoint() {
        RectJ r = getVisibleBoundaries();
        PointJ origin = getOrigin();
        ITextBoxableElement parentElement = getParentElement();
        if (parentElement == null) {
            return endPoint();
        }
        // The parent decides the start point; it gets this box's size, origin and the anchor from
        // endPoint.
        PointJ start = parentElement.getStartPoint(r.width(), r.height(), origin, endPoint());
        return start;
    }

    /**
     * @return the end point of the text box
     */
    public PointJ endPoint() {
        PointJ origin = getOrigin();
        PointJ endPoint = new PointJ();
        ITextBoxableElement parentElement = getParentElement();
        RectJ parentBoundaries = parentElement == null ? getBoundaries() : parentElement.getBoundaries();
        // Arguments are (dx, dy), not (dy, dx), so the angle is 0 when the parent's center lies
        // straight along +y from this box's center and grows toward +x.
        float angle = (float) Math.atan2(
                parentBoundaries.centerX()-(origin.x+getWidth()/2.0f),
                parentBoundaries.centerY()-(origin.y+getHeight()/2.0f));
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
}
