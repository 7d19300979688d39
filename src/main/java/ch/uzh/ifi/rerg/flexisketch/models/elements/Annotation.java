/*
 * Keeps an annotation rectangle tied to a parent element by storing it as fractions of the
 * parent's width and height, measured from the parent's top-left corner. setBoundaries turns an
 * absolute rectangle into these fractions, and getBoundaries turns them back using the parent's
 * current boundaries, so the annotation follows the parent when it moves or resizes. move and
 * scale read the absolute rectangle, change it and store it again as fractions. Visibility
 * combines its own flag with the parent's.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public final class Annotation implements IElement, IElement.ScaleableElement {

    /**
     * Relative fractions, not screen coordinates: a parent at (100,100,300,200) and an absolute
     * rectangle (150,120,250,180) give (0.25,0.2,0.75,0.8).
     */
    @Element
    private final RectF area;
    @Element
    private final Paint paint;

    @XStreamAlias("puid")
    private int parentUID;
    @XStreamAlias("uid")
    private int uid;

    @Element
    private final IElement parent;
    @Attribute
    private String name;
    @Attribute
    private boolean visible;

    /**
     *  Constructor needed by simpleFramework.
     *
     * @param parent
     * @param name
     * @param area
     * @param paint
     * @param visible
     */
    private Annotation(@Element(name = "parent") IElement parent
                            , @Attribute(name = "name") String name
                            , @Element(name = "area") RectF area
                            , @Element(name = "paint") Paint paint
                            , @Attribute(name = "visible") boolean visible ) {

        this.parent = parent;
        this.name = name;
        this.area = area;
        this.visible = visible;
        this.paint = paint;

        // Requires a non-null parent; only its ID at construction time is kept in parentUID.
        this.parentUID = parent.getID();        // We just need the Id here.
    }


    /**
     * Construct an annotation for an IElement with boundaries representing a Rectangle _inside_ the parents boundaries
     *
     * @param _parent       Element this Annotation is anchored to
     * @param boundaries    absolute rectangle for this annotation (a scaled-down element)
     */
    public Annotation(IElement _parent, RectF boundaries, Paint paint) {
        parent = _parent;
        parentUID = _parent.getID();
        area = new RectF();
        // Must run after parent is assigned, since setBoundaries reads the parent's boundaries to
        // compute the fractions.
        setBoundaries(boundaries);
        // The paint is copied with Android's Paint copy constructor, so later changes to the
        // caller's paint do not reach this annotation.
        this.paint = new Paint(paint);
        visible = true;
        name = "";
    }

    public Annotation(Annotation annotation) {
        parent = annotation.parent;
        area = new RectF(annotation.area);
        name = annotation.name;
        visible = annotation.visible;
        // Unlike area, which is copied, the paint and parent objects are shared with the source
        // annotation.
        paint = annotation.paint;
        parentUID = annotation.parentUID;
        uid = annotation.uid;
    }

    @Override
    public void setType(String newType){
        Log.e(this.getClass().getSimpleName(), "Tried to set a type on an annotation!");
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Offsets by the parent's top-left corner, then divides by its width and height; a parent with
     * zero width or height gives infinite or NaN fractions under float division.
     */
    private void setBoundaries(RectF newBoundaries) {
        RectF parentBoundaries = parent.getBoundaries();
        area.set(newBoundaries);        // absolute boundaries
        area.offset(-parentBoundaries.left, -parentBoundaries.top);
                                        // now relative to the parent's origin
        area.left /= parentBoundaries.width();
        area.right /= parentBoundaries.width();
        area.top /= parentBoundaries.height();
        area.bottom /= parentBoundaries.height();
    }

    @Override
    public void setID(int newID) {
        uid = newID;
    }

    @Override
    public void setMMElement(IMMNode newMMElement){
        Log.e(this.getClass().getSimpleName(), "Tried to set a MMElement on an Annotation");
    }

    public IMMNode getMMElement() {
        return null;
    }

    public String getType() {
        return "";
    }

    public String getName() {
        return name;
    }

    @Override
    public PointF getOrigin() {
        RectF boundaries = getBoundaries();
        return new PointF(boundaries.left, boundaries.top);
    }

    @Override
    public int getID() {
        return uid;
    }

    public int parentUID() {
        return parentUID;
    }

    @Override
    public IElement getFirstSymbol() {
        return null;
    }

    @Override
    public IElement getSecondSymbol() {
        return null;
    }

    @Override
    public IElement getParent() {
        return parent;
    }

    /**
     * Both flags must be true, so hiding the parent hides the annotation without changing its own
     * flag.
     */
    public boolean isVisible() {
        return visible && parent.isVisible();
    }

    @Override
    public void move(float delta_x, float delta_y) {
        // getBoundaries returns a fresh RectF, so offsetting it leaves area untouched until
        // setBoundaries converts it back to fractions.
        RectF newBoundaries = getBoundaries();
        newBoundaries.offset(delta_x, delta_y);
        setBoundaries(newBoundaries);
    }

    /**
     * Multiplies absolute coordinates, so scaling is about the canvas origin: with sx = 2 a left
     * edge at 150 moves to 300.
     */
    public void scale(float sx, float sy) {
        RectF newBoundaries = getBoundaries();
        newBoundaries.left *= sx;
        newBoundaries.right *= sx;
        newBoundaries.top *= sy;
        newBoundaries.bottom *= sy;
        setBoundaries(newBoundaries);
    }

    public boolean checkTouch(float coord_x, float coord_y) {
        return getBoundaries().contains(coord_x, coord_y);
    }

    public void draw(Canvas canvas) {
        RectF boundaries = getBoundaries();
        canvas.drawRect(boundaries, paint);
        String name = getName();
        if (!name.isEmpty()) {
            // The text size is set on the shared symbol-type paint on every draw and follows the
            // global scale factor.
            PaintLibrary.getLibrary().getSymbolTypePaint().setTextSize(Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor());
            // Subtracting the measured text width right-aligns the label to the rectangle's right
            // edge; the baseline sits one scaled text size below the bottom edge.
            canvas.drawText(name, boundaries.right - PaintLibrary.getLibrary().getSymbolTypePaint().measureText(name),
                    boundaries.bottom + Configurations.TEXT_SIZE_TYPE * GlobalData.get().getScaleFactor(), PaintLibrary.getLibrary().getSymbolTypePaint());
        }
    }

    public void drawSelectionBorder(Canvas canvas) {
        RectF boundaries = getBoundaries();
        canvas.drawRect(boundaries.left - Configurations.PADDING_SELECT, boundaries.top - Configurations.PADDING_SELECT,
                boundaries.right + Configurations.PADDING_SELECT, boundaries.bottom + Configurations.PADDING_SELECT,
                PaintLibrary.getLibrary().getSymbolBackgroundSelectedPaint());
    }

    /**
     * Inverse of setBoundaries: with parent (100,100,300,200) a left fraction of 0.25 becomes 0.25
     * × 200 + 100 = 150.
     */
    public RectF getBoundaries() {
        RectF parentBoundaries = parent.getBoundaries();
        // get boundaries of Annotation: scale back parents boundaries
        RectF boundaries = new RectF(area);
        boundaries.left *= parentBoundaries.width();
        boundaries.right *= parentBoundaries.width();
        boundaries.top *= parentBoundaries.height();
        boundaries.bottom *= parentBoundaries.height();
        // offset by parents origin
        boundaries.offset(parentBoundaries.left, parentBoundaries.top);
        return boundaries;
    }

    /**
     * Annotation does not implement AbsoluteElement, so Elements.moveAll and scaleAll skip it and
     * it moves only through its parent.
     */
    public boolean isAbsolute() {
        return false;
    }
}
