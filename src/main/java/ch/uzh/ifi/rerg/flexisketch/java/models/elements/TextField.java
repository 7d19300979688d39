package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Superclass for text elements that have
 * an absolute position of their own.
 */
@Root
public class TextField extends TextElement {

    /**
     * Absolute position; move and scale change it directly, unlike the offset of a text box.
     */
    @Element(name = "origin")
    protected PointJ origin;

    @Element(name = "paint")
    protected PaintJ paint;

    /**
     * @param text is the text of the text field
     * @param origin is the position of the text field
     * @param visible is the visibility of the text field
     * @param boundaries are the boundaries, or null to compute them
     * @param paint provides the text color
     * @param serverID is the stored server ID
     */
    public TextField(@Attribute(name = "text") String text,
                     @Element(name = "origin") PointJ origin,
                     @Attribute(name = "visible") boolean visible,
                     @Element(name = "boundaries") RectJ boundaries,
                     @Element(name = "paint") PaintJ paint,
                     @Element(name = "serverID") UUID serverID) {
        // The text must be set before getWidth and getHeight are called below, since both measure
        // it.
        this.text = text;
        this.origin = origin;
        this.visible = visible;
        this.boundaries = new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
        if (boundaries == null) {
            this.boundaries = getBoundaries();
        } else {
            this.boundaries = boundaries;
        }
        this.visibleBoundaries = getVisibleBoundaries();
        this.serverID = serverID;
        // The given paint, which must not be null, is copied; the text size is always 30.
        this.paint = new PaintJ(paint);
        this.paint.setTextSize(30f);
    }

    /**
     * @param text is the text of the text field/box
     * @param x is the x position of the text field/box
     * @param y is the y position of the text field/box
     * @param paint provides the text color
     */
    public TextField(String text, float x, float y, PaintJ paint) {
        this.text = text;
        // Centers the field on (x, y); e.g. text 40 wide gives width 60, so origin.x is x - 30.
        this.origin = new PointJ(x - getWidth()/2, y - getHeight()/2);
        this.boundaries = new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
        this.visibleBoundaries = getVisibleBoundaries();
        // A copy, so later changes to the shared text paint leave this field as it is.
        this.paint = new PaintJ(paint);
        this.paint.setTextSize(30f);
    }

    /**
     * Keeps the original serverID, so the copy stands for the same element.
     */
    public static TextField deepCopy(TextField textField) {
        TextField result = new TextField(textField.text, new PointJ(textField.origin),
                textField.visible, new RectJ(textField.boundaries), textField.paint,
                UUID.fromString(textField.serverID.toString()));
        return result;
    }

    /**
     * @return a copy of the paint the text is drawn with
     */
    public PaintJ getPaint() {
        return new PaintJ(paint);
    }

    /**
     * @return the origin of the text field/box
     */
    @Override
    public PointJ getOrigin() {
        // Returns a copy so callers such as getBoundaries can shift it without moving the field.
        return new PointJ(origin.x, origin.y);
    }

    @Override
    public void move(float delta_x, float delta_y) {
        this.origin.x += delta_x;
        this.origin.y += delta_y;
    }

    @Override
    public void scale(float sx, float sy) {
        origin.x *= sx;
        origin.y *= sy;
    }

    @Override
    public RectJ getBoundaries() {
        PointJ origin = getOrigin();
        // Height is at least 60, so deltaH is at most 6 and positive only below height 75; e.g.
        // height 60 lifts the top by 6.
        double deltaH = (60 - getHeight() * 0.8) / 2;
        if (deltaH > 0) {
            origin.y -= deltaH;
        }
        // Uses the raw text width, not the padded width; e.g. text 40 wide shifts the box right by
        // 10.
        double deltaW =  (60f - getTextWidth()) / 2;
        if (deltaW > 0) {
            origin.x += deltaW;
        }
        RectJ boundaries = new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
        return boundaries;
    }

    @Override
    public void moveAbsolute(float dx, float dy) {
        move(dx, dy);
    }
}
