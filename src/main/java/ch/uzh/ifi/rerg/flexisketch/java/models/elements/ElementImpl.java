package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Base for drawable elements. A new element starts visible and gets a random server ID.
 */
public abstract class ElementImpl implements IElement {
    /**
     * XStream skips this field, while Simple XML writes it as an attribute.
     */
    @Attribute(name = "visible")
    @XStreamOmitField
    protected boolean   visible;
    @Element
    protected UUID      serverID;
    @Element
    public RectJ        boundaries;

    protected RectJ      visibleBoundaries;

    protected ElementImpl() {
        visible = true;
        // Constructors that restore a stored element overwrite this ID afterwards.
        serverID = UUID.randomUUID();
    }

    public boolean checkTouch(float coord_x, float coord_y) {
        return this.getVisibleBoundaries().contains(coord_x, coord_y);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public UUID getServerID() {
        return this.serverID;
    }

    public RectJ getBoundaries() {
        // getVisibleBoundaries edits the returned rectangle in place, so this must hand out a new
        // instance rather than the field itself.
        return new RectJ(boundaries);
    }

    /**
     * Widens each side shorter than 60 to exactly 60, keeping it centred. For example, a width of
     * 20 gives an offset of 20 on each side. A smaller top value is treated as the upper edge.
     */
    public RectJ getVisibleBoundaries() {
        RectJ result = new RectJ();
        float minSize = 60.0F;
        RectJ currentBounds = getBoundaries();
        float currentWidth = Math.abs(currentBounds.right - currentBounds.left);
        float currentHeight = Math.abs(currentBounds.top - currentBounds.bottom);

        if (currentWidth < minSize) {
            float offset = (minSize - currentWidth) / 2;
            currentBounds.right = currentBounds.right + offset;
            currentBounds.left = currentBounds.left - offset;
        }
        if (currentHeight < minSize) {
            float offset = (minSize - currentHeight) / 2;
            currentBounds.bottom = currentBounds.bottom + offset;
            currentBounds.top = currentBounds.top - offset;
        }

        return currentBounds;
    }

    /**
     * The top-left corner of the padded bounds, so it can lie outside the raw boundaries.
     */
    public PointJ getOrigin() {
        RectJ boundaries = getVisibleBoundaries();
        return new PointJ(boundaries.left, boundaries.top);
    }

    /**
     * Called for transformations that occur to an element and should be transferred to the server. This ensures that changes to the model that
     * occur when a scale or move action is undone or redone, they are sent to the server.
     *
     * @return
     */
    public IElement getForMerge() {
        // By default there is no copy to send to the server.
        return null;
    }
    /**
     * Here we can move the element 
     * @param deltaX
     * @param deltaY
     */

    public void moveAbsolute(float deltaX, float deltaY) {
    }

    /**
     * No-op by default, like moveAbsolute.
     */
    public void scaleAbsolute(float factor) {
    }

    /**
     * Compares two points based on the shortest distance to the touch point
     *
     * @param first
     * @param second
     * @return The point that is closer to minTo
     */
    protected PointJ min(PointJ first, PointJ second, PointJ minTo) {
        // On equal distances the second point wins.
        double firstLength = getHypothenusis(first, minTo);
        double secondLength = getHypothenusis(second, minTo);
        return firstLength < secondLength ? first : second;
    }

    private double getHypothenusis(PointJ first, PointJ minTo) {
        double firstXQuad = Math.pow(first.x - minTo.x, 2);
        double firstYQuad = Math.pow(first.y - minTo.y, 2);
        double hypo = Math.sqrt(firstXQuad + firstYQuad);
        return Math.abs(hypo);
    }

}
