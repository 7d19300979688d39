package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import org.simpleframework.xml.Attribute;

/**
 * Superclass of TextField and TextBox elements
 */
abstract class TextElement extends ElementImpl {

    /**
     * Estimated width of an average glyph, as a fraction of the text size.
     */
    private static final float AVERAGE_GLYPH_WIDTH = 0.55f;

    @Attribute(name = "text")
    protected String text;

    @Override
    public RectJ getBoundaries() {
        PointJ origin = getOrigin();
        return new RectJ(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
    }

    /**
     * Pads the rectangle symmetrically so each side is at least 60; e.g. height 40 grows by 10 at
     * top and bottom.
     */
    @Override
    public RectJ getVisibleBoundaries() {
        PointJ origin = getOrigin();
        float left = origin.x;
        float top = origin.y;
        float right = origin.x + getWidth();
        float bottom = origin.y + getHeight();
        RectJ rect = new RectJ(left, top, right, bottom);
        final float min = 60f;
        if (rect.height() < min) {
            float delta = (min - rect.height()) / 2;
            rect.bottom += delta;
            rect.top -= delta;
        }
        if (rect.width() < min) {
            float delta = (min - rect.width()) / 2;
            rect.right += delta;
            rect.left -= delta;
        }
        return rect;
    }

    @Override
    public void scaleAbsolute(float factor) {
        scale(factor, factor);
    }

    /**
     * @return the height of the text field/box
     */
    public float getHeight() {
        // Width and height never drop below 60, so even empty text gives a box that can be
        // touched.
        float minSize = 60f;
        float defHeight = getTextHeight();
        return Math.max(minSize, defHeight);
    }

    /**
     * @return the height of the text box/field depending on the text
     */
    protected float getTextHeight() {
        // Height follows the paint's text size, in sketch units; the view applies its zoom.
        return PaintLibrary.getLibrary().getTextElementPaint().getTextSize();
    }

    /**
     * @return the width of the text field/box
     */
    public float getWidth() {
        float minSize = 60f;
        float textSize = getTextWidth();
        return Math.max(minSize, textSize);
    }

    /**
     * @return the width of the text box/field depending on the text
     */
    protected float getTextWidth() {
        // No font is at hand in the platform independent model, so the width is estimated from
        // the shared text paint's size: an average glyph is about 0.55 of the text size wide.
        return PaintLibrary.getLibrary().getTextElementPaint().getTextSize() * AVERAGE_GLYPH_WIDTH * text.length();
    }

    /**
     * @return the text of the text field/box
     */
    public String getText() {
        return text;
    }


    /**
     * @param text is the new text of the text field/box
     */
    public void setText(String text) {
        this.text = text;
    }

}
