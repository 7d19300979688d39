package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.UUID;

/**
 * Common contract for model elements that can be hit-tested, moved, scaled and synced by server
 * ID.
 */
public interface IElement {

    public abstract boolean checkTouch(float coord_x, float coord_y);

    public abstract void move(float delta_x, float delta_y);

    public abstract void scale(float vPosX, float vPosY);

    public UUID getServerID();

    public RectJ getBoundaries();
    
    /**
     * For ElementImpl subclasses this is at least 60 by 60 and is what checkTouch tests against.
     */
    public RectJ getVisibleBoundaries();

    public PointJ getOrigin();

    /**
     * Called for transformations that occur to an element and should be transferred to the server. This ensures that changes to the model that
     * occur when a scale or move action is undone or redone, they are sent to the server.
     *
     * @return
     */
    public IElement getForMerge();

    public void moveAbsolute(float delta_x, float delta_y);

    public void scaleAbsolute(float vPosX);

    public void setVisible(boolean b);

    public boolean isVisible();

}
