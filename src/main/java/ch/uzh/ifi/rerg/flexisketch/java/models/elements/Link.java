/*
 * Models a connection between two elements identified by server IDs and computes its geometry on
 * demand. getPoints looks both elements up through the Controller and picks an anchor on each
 * one's visible boundaries from the angle between their centers and the configured anchor type. It
 * places the middle point at the offset-shifted midpoint of the centers or, when bent lines are
 * off, halfway between the anchors. Boundaries, origin, touch tests and connection points are all
 * derived from those three points, so they follow the linked elements as they move. Moving and
 * scaling only adjust the middle-point offset, and only while bent lines are enabled.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
@XStreamAlias("Link")
public class Link extends TypableElement implements ITextBoxableElement {
    public static enum Direction {
        NONE,

        UNIDIRECTIONAL,

        BIDIRECTIONAL
    }

    /**
     * Float approximations of a half, a quarter and three quarters of pi, used as sector limits
     * when picking anchor points.
     */
    private class MathValues {
        public static final float piHalf = 1.5707964F;
        public static final float piQuarter = 0.7853982F;
        public static final float piThreeQuarter = 2.3561945F;
    }

    @XStreamAlias("link")
    @Element
    private Direction      direction = Direction.NONE;

    @Element
    protected LinkAppearance appearance = new LinkAppearance();

    /**
     * Excluded from XStream output but still written by Simple XML, as are to and offset.
     */
    @XStreamOmitField
    @Element
    private final UUID           from;                   // Optional source

    @XStreamOmitField
    @Element
    private final UUID           to;                   // Optional target

    @XStreamOmitField
    @Element
    private final PointJ         offset;
    
    /**
     * Plain values kept only in memory, because neither serializer writes them.
     */
    @XStreamOmitField
    private int fromMin;
    @XStreamOmitField
    private int fromMax;
    @XStreamOmitField
    private int toMin;
    @XStreamOmitField
    private int toMax;
    

    /**
     * Copies endpoints, offset, visibility, direction, appearance and type from another link. The
     * serverID is not taken from the source here, so deepCopy sets it afterwards.
     */
    public Link(Link link) {
        from = UUID.fromString(link.from.toString());
        to = UUID.fromString(link.to.toString());
        offset = new PointJ(link.offset);
        visible = link.isVisible();  
        direction = link.direction;
        appearance = link.getAppearance();
        type = link.getType();
        
        // Boundaries are computed from the current positions of the linked elements, so they
        // depend on both IDs already resolving through the Controller.
        boundaries = getBoundaries();
        visibleBoundaries = getVisibleBoundaries();        
    }    
    
    public Link(UUID from, UUID to) {
        this.from = from;
        this.to = to;
        this.offset = new PointJ();
        visible = true;
        boundaries = getBoundaries();
        visibleBoundaries = getVisibleBoundaries();
    }

    /**
     * Used by Simple XML when reading a saved link. If the boundaries element is missing, they are
     * recomputed from the linked elements.
     */
    public Link(@Element(name = "from") UUID from, @Element(name = "to") UUID to,
            @Element(name = "direction") Direction direction, @Attribute(name = "visible") boolean visible,
            @Element(name = "offset") PointJ offset, @Attribute(name = "type") String type,
            @Element(name = "boundaries") RectJ boundaries, @Element(name = "serverID") UUID serverID) {
        this.serverID = serverID;
        
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.visible = visible;
        this.offset = offset;
        this.type = type;
        if(boundaries == null){
            this.boundaries = getBoundaries();
        }else{
            this.boundaries = boundaries;
        }
        visibleBoundaries = getVisibleBoundaries();
    }

    /**
     * The copy gets a serverID equal to the source's, so in ID-based equality mode the copy equals
     * the source.
     */
    public static Link deepCopy(Link link) {
        Link result = new Link(link);
        result.serverID = UUID.fromString(link.serverID.toString());
        return result;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public PointJ getOrigin() {
        // Index 1 of getPoints is the middle point, so the origin is the line's middle handle
        // rather than a corner.
        return getPoints()[1];
    }

    public UUID getFrom() {
        return from;
    }

    public UUID getTo() {
        return to;
    }

    public LinkAppearance getAppearance() {
        return appearance;
    }

    public int getFromMin(){
        return fromMin;
    }
    public int getFromMax(){
        return fromMax;
    }
    
    public int getToMin(){
        return toMin;
    }
    public int getToMax(){
        return toMax;
    }
    
    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    
    /**
     * Direction follows the arrow heads. Both NONE gives NONE, both OPEN gives BIDIRECTIONAL, and
     * any other pairing, such as NONE at the start with OPEN at the end, gives UNIDIRECTIONAL.
     */
    public void setAppearance(LinkAppearance appearance) {
        this.appearance = appearance;
        if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.NONE) && appearance.getEndArrow().equals(LinkAppearance.ArrowType.NONE)) {
            setDirection(Direction.NONE);
        } else if (appearance.getStartArrow().equals(LinkAppearance.ArrowType.OPEN) && appearance.getEndArrow().equals(LinkAppearance.ArrowType.OPEN)) {
            setDirection(Direction.BIDIRECTIONAL);
        } else {
            setDirection(Direction.UNIDIRECTIONAL);
        }
    }
    public void setFromMin(int min){
        this.fromMin = min;
    }
    
    public void setFromMax(int max){
        this.fromMax = max;
    }
    
    public void setToMin(int min){
        this.toMin = min;
    }
    
    public void setToMax(int max){
        this.toMax = max;
    }

    public PointJ getOffset() {
        return offset;
    }

    /**
     * The offset shifts the middle point away from the midpoint of the two element centers. With
     * bent lines off, it is left unchanged.
     */
    public void move(float delta_x, float delta_y) {
        if (Options.get().getBentLines()) {
            offset.offset(delta_x, delta_y);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        if (Options.get().getBentLines()) {
            offset.x *= sx;
            offset.y *= sy;
        }
    }

    /**
     * A touch hits when it lies within 30 units of the middle point. The distance is truncated to
     * an int first, so 30.9 still counts as a hit.
     */
    public boolean checkTouch(float coord_x, float coord_y) {
        float mx = this.getOrigin().x - coord_x;
        float my = this.getOrigin().y - coord_y;
        return 30.0F >= (int) Math.sqrt(Math.pow(mx, 2) + Math.pow(my, 2));
    }

    @Override
    public boolean equals(Object o) {
        // With ElementsContainer.linkEqualsMode set, two links are equal when they join the same
        // two elements in either order. Otherwise only matching server IDs make them equal.
        if (o instanceof Link) {
            Link other = (Link) o;
            if (ElementsContainer.linkEqualsMode) {
                if (from.equals(other.from))
                    return to.equals(other.to);
                else if (from.equals(other.to))
                    return to.equals(other.from);
            } else {
                return getServerID().equals(other.getServerID());
            }
        }
        return false;
    }

    /**
     * Returns the source anchor, middle point and destination anchor at indexes 0, 1 and 2. Each
     * call resolves the elements again, and if either one is missing, all three stay as freshly
     * constructed PointJ objects.
     */
    public PointJ[] getPoints() {
        ILinkableElement elFrom = (ILinkableElement) Controller.getElementByServerId(from);
        ILinkableElement elTo = (ILinkableElement) Controller.getElementByServerId(to);
        PointJ[] result = new PointJ[] { new PointJ(), new PointJ(), new PointJ() };

        // links may point to ids that do not resolve to linkable elements
        if (elFrom != null && elTo != null) {
            RectJ from = new RectJ();
            RectJ to = new RectJ();

            from = elFrom.getVisibleBoundaries();
            to = elTo.getVisibleBoundaries();

            PointJ button = new PointJ((from.centerX() + to.centerX()) / 2 + offset.x, (from.centerY() + to.centerY()) / 2 + offset.y);

            // calculate start and endpoint
            Options options = Options.get();
            int anchorType = options.getAnchorType();
            float centerFromX = from.centerX();
            float centerFromY = from.centerY();
            float centerToX = to.centerX();
            float centerToY = to.centerY();
            // atan2 gets the x difference first, so an angle of 0 means the other center lies
            // straight along +y, and positive angles turn toward +x. Example: a from center of
            // (0,0) and a to center of (0,100) give angleFrom 0 and angleTo pi, which picks the
            // bottom anchor of the source and the top anchor of the target in modes 0 and 1.
            float angleFrom = (float) Math.atan2((centerToX - centerFromX), (centerToY - centerFromY));
            float angleTo = (float) Math.atan2((centerFromX - centerToX), (centerFromY - centerToY));

            
            PointJ src = computeConnection(from, angleFrom, anchorType);
            result[0].set(src);
            
            PointJ dst = computeConnection(to, angleTo, anchorType);
            result[2].set(dst);

            // not bent lines, thus calculate the middle point from start and endpoint
            if (!options.getBentLines())
                button.set((src.x + dst.x) / 2, (src.y + dst.y) / 2);
            // With bent lines off, the middle point was just moved halfway between the anchors, so
            // the offset has no effect on it.
            result[1].set(button);
        }
        return result;
    }

    @Override
    public RectJ getBoundaries() {
        // Starts from a zero-size rectangle at the middle point and grows it to cover all three
        // points. Each getOrigin and getPoints call resolves the linked elements again.
        RectJ rect = new RectJ(getOrigin().x, getOrigin().y, getOrigin().x, getOrigin().y);
        for (PointJ i : getPoints()) {
            rect.union(i.x, i.y);
        }
        return rect;
    }

    public PointJ getSource() {
        return getPoints()[0];
    }

    public PointJ getDestination() {
        return getPoints()[2];
    }

    /**
     * Picks where the line meets an element's rectangle for the given angle. Anchor mode 1 uses
     * the four edge centers, mode 0 slides the point along the facing edge, and any other mode
     * uses the edge centers plus the corners.
     */
    private static PointJ computeConnection(RectJ symbolBoundaries, float angle, int anchorMode) {
        // borders of primary square
        float left = symbolBoundaries.left;
        float right = symbolBoundaries.right;
        float top = symbolBoundaries.top;
        float bottom = symbolBoundaries.bottom;

        float x, y;

        float centerX = symbolBoundaries.centerX();
        float centerY = symbolBoundaries.centerY();

        switch (anchorMode) {
        case 1:
            // Quarter-turn sectors centered on 0, pi/2, -pi/2 and pi each select one edge. The
            // lower limit of each range is exclusive, so exactly pi/4 falls in the bottom sector.
            if (MathValues.piQuarter >= angle && angle > -MathValues.piQuarter) {
                x = centerX;
                y = bottom;
            } else if (MathValues.piThreeQuarter >= angle && angle > MathValues.piQuarter) {
                x = right;
                y = centerY;
            } else if (-MathValues.piQuarter >= angle && angle > -MathValues.piThreeQuarter) {
                x = left;
                y = centerY;
            } else {
                x = centerX;
                y = top;
            }
            break;
        case 0:
            if (MathValues.piQuarter >= angle && angle > -MathValues.piQuarter) {
                // The point moves linearly along the edge across the sector. Example: angle 0
                // gives left + (right - left) / 2, the edge center, and angle pi/4 gives right.
                x = left - (left - right) / MathValues.piHalf * (MathValues.piQuarter + angle);
                y = bottom;
            } else if (MathValues.piThreeQuarter >= angle && angle > MathValues.piQuarter) {
                x = right;
                y = bottom - (bottom - top) / MathValues.piHalf * (angle - MathValues.piQuarter);
            } else if (-MathValues.piQuarter >= angle && angle > -MathValues.piThreeQuarter) {
                x = left;
                y = bottom - (bottom - top) / MathValues.piHalf * (-angle - MathValues.piQuarter);
            } else {
                if (angle > 0) {
                    x = right - (right - left) / MathValues.piHalf * (angle - MathValues.piThreeQuarter);
                } else {
                    // Measured from -pi, so angle -pi gives centerX and angle -3pi/4 gives left.
                    // This meets the left-edge branch at the top-left corner.
                    x = centerX - (right - left) / MathValues.piHalf * (angle + 3.1415927F);
                }
                y = top;
            }
            break;
        // Angles near 0 choose the bottom center, and the anchor turns through the right side for
        // positive angles and the left side for negative ones. Anything past the last sectors,
        // near pi or -pi, falls to the top center.
        default:
            // eight anchor points spaced by an eighth of a turn
            if (0.39269908169872414 >= angle && angle > -0.39269908169872414) {
                x = centerX;
                y = bottom;
            } else if (1.1780972450961724 >= angle && angle > 0.39269908169872414) {
                x = right;
                y = bottom;
            } else if (1.9634954084936207 >= angle && angle > 1.1780972450961724) {
                x = right;
                y = centerY;
            } else if (2.748893571891069 >= angle && angle > 1.9634954084936207) {
                x = right;
                y = top;
            } else if (-2.748893571891069 < angle && angle <= -1.9634954084936207) {
                x = left;
                y = top;
            } else if (-1.9634954084936207 < angle && angle <= -1.1780972450961724) {
                x = left;
                y = centerY;
            } else if (-1.1780972450961724 < angle && angle <= -0.39269908169872414) {
                x = left;
                y = bottom;
            } else {
                x = centerX;
                y = top;
            }
            break;
        }

        return new PointJ(x, y);
    }

    @Override
    public RectJ getVisibleBoundaries() {
        // Uses the bounding box of the three points directly, without widening it to any minimum
        // size.
        return getBoundaries();
   }   

    @Override
    public PointJ getInitialConnectionPoint() {
        // Returns the center of the box around source, middle and destination, which is not
        // necessarily a point on the line.
        RectJ boundaries = getVisibleBoundaries();
        PointJ origin = new PointJ(boundaries.centerX(), boundaries.centerY());
        return origin;
    }
    
    @Override
    public PointJ getStartPoint(float tbWidth, float tbHeight, PointJ tbOrigin, PointJ endPoint) {
        // Returns whichever of source, destination and middle point lies closest to endPoint.
        return getClosest(endPoint);
    }    
        
    private PointJ getMiddle(){
        PointJ middle = getPoints()[1];
        return middle;
    }
    
    /**
     * Ties go to the later candidate, because min keeps the first point only when it is strictly
     * closer. Equal distances therefore favour destination over source and the middle point over
     * both.
     */
    private PointJ getClosest(PointJ endPoint){
        PointJ source = getSource();
        PointJ destination = getDestination();
        PointJ middle = getMiddle();
        PointJ closestPoint = min(source, destination, endPoint);
        return min(closestPoint, middle, endPoint);
    }

}
