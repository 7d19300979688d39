package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;

/**
 * The common contract for sketch elements held in Elements. The nested marker interfaces add no
 * methods and are tested with instanceof. Only AbsoluteElement instances are moved or scaled by
 * Elements.moveAll and scaleAll, and other elements are expected to follow a parent.
 */
public interface IElement {

    // Marks an element as a sketch element that can be scaled
    public interface ScaleableElement{
    }

    // Marks an element as a sketch element with an individual type
    public interface TypeableElement extends IElement{

        /**
         * Typeable elements accept a metamodel node here. Annotation, which does not implement
         * this interface, only logs an error when asked.
         */
        void setMMElement(IMMNode element);

        /**
         * Returns a thumbnail of the element's type sized to the given width and height.
         */
        BitmapDrawable getTypeThumbnail(int width, int height);

    }



    // Marks an element as a sketch element that can be connected to other elements with a Link
    public interface LinkableElement{
    }

    // Marks an element as a sketch element that has absolute coordinates on paper/screen (not relative to another element)
    public interface AbsoluteElement{
    }

    /**
     * Returns the IMMNode assigned to this element. Returns null for all element that are no abstract syntax graph elements.
     */
    IMMNode getMMElement();

    /**
     * Changes the MM Element underlying this element.
     */
    void setMMElement(IMMNode element);

    /**
     * User-defined type.
     */
    String getType();

    /**
     * Sets the user-defined type.
     */
    void setType(String newType);

    /**
     * Returns true if this element should be visible.
     */
    boolean isVisible();

    /**
     * Denotes whether the element is visible logically; a hidden parent may still hide it.
     */
    void setVisible(boolean visible);

    /**
     * Get the origin of this element.
     * For example, the top left point of an element' area,
     * or the point where a pencil stroke was started.
     */
    PointF getOrigin();

    /**
     * The unique ID of this element
     */
    int getID();

    /**
     * Sets the unique ID of this element
     */
    void setID(int id);

    /**
     * Moves the element by (dx, dy)
     */
    void move(float dx, float dy);

    /**
     * Scales the element by (sx, sy)
     */
    void scale(float sx, float sy);

    /**
     * Returns true if the touch coordinates (x, y) represent a touch on this element
     */
    boolean checkTouch(float x, float y);

    // Returns null if this element has no children
    IElement getFirstSymbol();

    // Returns null if this element has no children
    IElement getSecondSymbol();

    // Returns null for elements without parents
    IElement getParent();

    /**
     * Draws the element, so inheriting classes define the drawing semantics
     */
    void draw(Canvas canvas);

    /**
     * Draws an indication that this element is selected.
     * Only selected elements are passed as parameter.
     */
    void drawSelectionBorder(Canvas canvas);

    /**
     * Returns the Elements boundaries (absolute coordinates)
     */
    RectF getBoundaries();




}
