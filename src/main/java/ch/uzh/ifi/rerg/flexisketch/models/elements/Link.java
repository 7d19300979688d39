/*
 * Connects two diagram elements with a three-point path: an anchor on the source's boundary box, a
 * middle point the user can drag, and an anchor on the target's box. getPoints rebuilds all three
 * points on every call from both ends' current boundaries and the global Options (anchor type,
 * bent lines), so only the middle point's offset is kept between calls. Drawing, hit testing,
 * bounds, origin and endpoint getters all go through getPoints. move and scale change only that
 * offset, and only while bent lines are on.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@XStreamAlias("Link")
@Root
public final class Link implements IElement, IElement.TypeableElement
{
	/**
	 * Stored and serialized with the link; the drawing code here reads its arrows from appearance,
	 * not from this value.
	 */
	public static enum Direction { NONE, UNIDIRECTIONAL, BIDIRECTIONAL };
	
	/**
	 * XStream writes this field under the name "link"; Simple XML writes it as an element and
	 * passes it back through the private constructor.
	 */
	@XStreamAlias("link")
	@Element
	private Direction direction = Direction.NONE;
	
	/**
	 * Holds the arrow types, line type and line colour read by draw and getTypeThumbnail; the copy
	 * constructor shares this instance rather than duplicating it.
	 */
	@Element
	private LinkAppearance appearance = new LinkAppearance();
	
	/**
	 * Skipped by XStream but written by Simple XML; final, so only a constructor can set it.
	 */
	@XStreamOmitField
	@Element
	private final IElement from;
	
	@XStreamOmitField
	@Element
	private final IElement to;
	
	/**
	 * Stores the position of the manually movable point.
	 */
	@XStreamOmitField
	@Element
	private final PointF offset;
	
	/**
	 * Like fromMax, toMin and toMax, this is only stored and returned through its getter and
	 * setter, is not used in any geometry here, and has no Simple XML annotation.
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
	 * The link's own flag; isVisible also requires both linked elements to be visible.
	 */
	@XStreamOmitField
	@Attribute
	private boolean visible;
	
	/**
	 * Compared by equals when Elements.linkEqualsMode is off; neither serializer writes it.
	 */
	@XStreamOmitField
	private int uid;
	
	@XStreamOmitField
	private IMMNode mmlink;
	
	/**
	 * An empty string means draw shows no type label.
	 */
	@XStreamOmitField
	@Attribute
	private String type = "";
	
	
	/**
	 * Creates a new link between two given sources.
	 * 
	 * @param from source symbol
	 * @param to destination symbol
	 */
	public Link(IElement from, IElement to) {
		this.from = from;
		this.to = to;
		// A zero offset puts the middle point exactly halfway between the two elements' centres.
		offset = new PointF();
		
		visible = true;
	}

	/**
	 * Constructor for deserialization. Do not use this, use {@link #Link(IElement, IElement)} and {@link #move(float, float)} instead.
	 */
	private Link(@org.simpleframework.xml.Element(name="from") IElement from, @org.simpleframework.xml.Element(name="to") IElement to,
			@org.simpleframework.xml.Element(name="direction") Direction direction, @Attribute(name="visible") boolean visible,
			@org.simpleframework.xml.Element(name="offset") PointF offset, @Attribute(name="type") String type)
	{
		// uid and mmlink are not parameters, so a deserialized link starts with uid 0 and no
		// metamodel element until setID and setMMElement are called.
		this.from = from;
		this.to = to;
		this.direction = direction;
		this.visible = visible;
		this.offset = offset;
		this.type = type;
	}
	
	/**
	 * Copies the given link.
	 * 
	 * This is a shallow copy of the symbols, attributes and appearance.
	 * UID gets copied, as well as visibility.
	 * Direction and parent get not copied.
	 * Offset starts from zero.
	 * 
	 * @param link link to copy
	 */
	public Link(Link link) {
		// Both ends are the same element references as in the source link; direction keeps its
		// NONE default and mmlink is left null.
		from = link.from;
		to = link.to;
		offset = new PointF(0, 0);
		uid = link.uid;
		visible = link.visible;
		// The same appearance object is shared, so a later change to it through either link shows
		// on both.
		appearance = link.appearance;
		type = link.type;
	}

	/**
	 * @return type name
	 */
	public String getType()
	{
		return this.type;
	}
	
	/**
	 * Returns the first symbol of this link.
	 * 
	 * @return the first linked symbol
	 */
	public IElement getFirstSymbol()
	{
		return this.from;
	}
	
	/**
	 * Returns the second symbol of this link.
	 * 
	 * @return the second linked symbol
	 */
	public IElement getSecondSymbol()
	{
		return this.to;
	}
	
	public Direction getDirection()
	{
		return this.direction;
	}

	@Override
	public IElement getParent() {
		return null;
	}
	
	@Override
	public RectF getBoundaries() {
		// Starts as an empty rectangle at the middle point and then grows to hold all three
		// points; each getOrigin and getPoints call rebuilds the points. Example: from (0,0),
		// middle (5,5), to (10,0) gives left 0, top 0, right 10, bottom 5.
		RectF r = new RectF();
		r.set(getOrigin().x, getOrigin().y, getOrigin().x, getOrigin().y);
		
		for (PointF point : getPoints()) {
			r.union(point.x, point.y);
		}
		
		return r;
	}

	@Override
	public PointF getOrigin() {
		// The origin is the middle point (index 1), not the source anchor, so selection and labels
		// centre on it.
		return getPoints()[1];
	}
	
	@Override
	public boolean isVisible() {
		return visible && from.isVisible() && to.isVisible();
	}
	
	@Override
	public int getID() {
		return uid;
	}
	
	@Override
	public IMMNode getMMElement() {
		return mmlink;
	}
	
	public LinkAppearance getAppearance() {
		return appearance;
	}
	
	public IElement getFrom()
	{
		return this.from;
	}
	
	public IElement getTo()
	{
		return this.to;
	}
	
	public int getFromMin() {
		return fromMin;
	}
	
	public int getFromMax() {
		return fromMax;
	}
	
	public int getToMin() {
		return toMin;
	}

	public int getToMax() {
		return toMax;
	}
	
	public void setDirection(Direction direction)
	{
		this.direction = direction;
	}
	
	public void setMMElement(IMMNode mmlink) {
		this.mmlink = mmlink;
	}
	
	public void setAppearance(LinkAppearance appearance) {
		this.appearance = appearance;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public void setID(int id) {
		this.uid = id;
	}
	
	public void setFromMin(int min) {
		this.fromMin = min;
	}
	
	public void setFromMax(int max) {
		this.fromMax = max;
	}
	
	public void setToMin(int min) {
		this.toMin = min;
	}
	
	public void setToMax(int max) {
		this.toMax = max;
	}
	
	public void setType(String newType)
	{
		this.type = newType;
	}

	@Override
	public void move(float delta_x, float delta_y) {
		if (Options.get().getBentLines()) {
			// With bent lines off, getPoints recomputes the middle as the midpoint of the anchors,
			// so moving the offset would have no visible effect.
			offset.offset(delta_x, delta_y);
		}
	}

	@Override
	public void scale(float sx, float sy) {
		// links are not resized
		// unless bent lines are used
		// the only point a user can control is the one in the center
		// as center is absolutely calculated, we need to move
		// the offset along with the positions
		
		if (Options.get().getBentLines()) {
			// The offset is relative to the midpoint of the two centres, so it is scaled with
			// them. Example: offset (10,4) with sx 2 and sy 0.5 becomes (20,2).
			offset.x = offset.x * sx;
			offset.y = offset.y * sy;
		}
	}

	@Override
	public boolean checkTouch(float coord_x, float coord_y) {
		int distance;
		
		// Only the circle around the middle point is touchable, not the line segments.
		float mx = getOrigin().x - coord_x;
		float my = getOrigin().y - coord_y;
		
		// The distance is cut to an int before the comparison. Example: origin (100,100) and touch
		// (103,104) give distance 5.
		distance = (int) Math.sqrt(Math.pow(mx, 2) + Math.pow(my, 2));
		
		return Configurations.LINK_CIRCLE_RADIUS_SELECT >= distance;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if(o instanceof Link)
		{
			Link other = (Link) o;
			// Elements.linkEqualsMode chooses the test: in endpoint mode, two links are equal when
			// they join the same element objects (compared by reference) in either order, so A to
			// B equals B to A; otherwise only the IDs are compared.
			if(Elements.linkEqualsMode)
			{
				if(this.from == other.from)
				{
					if(this.to == other.to)
					{
						result = true;
					}
				}
				else if(this.from == other.to)
				{
					if(this.to == other.from)
					{
						result = true;	
					}
				}
			}
			else
			{
				if (this.getID() == other.getID()) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/*
	 * Draws the line from one element to another (e.g. node, button...)
	 *
	 * @param	canvas		A Canvas object
	 */

	@Override
	public void draw(Canvas canvas) {
		PointF startPoint, originEditButton, endPoint;

		// get points of this link
		PointF points[] = getPoints();
		
		startPoint = points[0];
		originEditButton = points[1];
		endPoint = points[2];

		//DRAWING ARROW
		if (appearance.getStartArrow() != LinkAppearance.ArrowType.NONE) {
			Path pathArrow = new Path();
			startArrow(startPoint, originEditButton, pathArrow);
			canvas.drawPath(pathArrow, PaintLibrary.getLibrary().getLinkLinePaint(getAppearance().getLineColor()));
		}

		if (appearance.getEndArrow() != LinkAppearance.ArrowType.NONE) {
			Path pathArrow = new Path();
			endArrow(endPoint, originEditButton, pathArrow);
			canvas.drawPath(pathArrow, PaintLibrary.getLibrary().getLinkLinePaint(getAppearance().getLineColor()));
		}

		//DRAWING THE LINE
		Path path = new Path();
		path.moveTo(startPoint.x, startPoint.y);
		path.lineTo(originEditButton.x, originEditButton.y);
		path.lineTo(endPoint.x, endPoint.y);

		if (appearance.getLine() == LinkAppearance.LineType.SOLID) {
			canvas.drawPath(path, PaintLibrary.getLibrary().getLinkLinePaint(getAppearance().getLineColor()));
		} else if (appearance.getLine() == LinkAppearance.LineType.DASHED) {
			canvas.drawPath(path, PaintLibrary.getLibrary().getLinkLineDashedPaint());
		} else {
			canvas.drawPath(path, PaintLibrary.getLibrary().getLinkLineDottedPaint());
		}

		// Drawn after the line so the circle covers it at the middle; its radius equals the touch
		// radius used by checkTouch.
		canvas.drawCircle(originEditButton.x, originEditButton.y, Configurations.LINK_CIRCLE_RADIUS_SELECT, PaintLibrary.getLibrary().getLinkBackgroundPaint());

		getBoundaries();
		
		// show type
		if (Options.get().getShowTypes()) {
			if (!type.isEmpty()) {
				// Sets the text size on the library's shared type paint before each use, scaled by
				// the global scale factor; the label sits right of the circle and one scaled text
				// height below its centre.
				PaintLibrary.getLibrary().getSymbolTypePaint().setTextSize(GlobalData.get().getScaleFactor() * Configurations.TEXT_SIZE_TYPE);
				canvas.drawText(type, originEditButton.x + Configurations.LINK_CIRCLE_RADIUS_SELECT, originEditButton.y + GlobalData.get().getScaleFactor() * Configurations.TEXT_SIZE_TYPE,
						PaintLibrary.getLibrary().getSymbolTypePaint());
			}
		}

	}

	@Override
	public void drawSelectionBorder(Canvas canvas) {
		PointF originEditButton;

		originEditButton = getOrigin();
		
		// The fill and the border share the same centre and radius, so the selected look fully
		// covers the normal circle drawn by draw.
		canvas.drawCircle(originEditButton.x, originEditButton.y, Configurations.LINK_CIRCLE_RADIUS_SELECT, PaintLibrary.getLibrary().getLinkBackgroundSelectedPaint());
		canvas.drawCircle(originEditButton.x, originEditButton.y, Configurations.LINK_CIRCLE_RADIUS_SELECT, PaintLibrary.getLibrary().getLinkSelectedBorderPaint());
	}
	
	/**
	 * Calculates current endpoints and offset point.
	 * 
	 * @return array of points (0 = from, 1 = offset, 2 = to)
	 */
	private PointF[] getPoints() {

		RectF rec_From = from.getBoundaries();
		RectF rec_To = to.getBoundaries();
		
		// Midpoint of the two boundary centres plus the stored offset; used only when bent lines
		// are on.
		PointF manualCentralPoint = new PointF((rec_From.centerX() + rec_To.centerX()) / 2 + offset.x, (rec_From.centerY() + rec_To.centerY()) / 2 + offset.y);
		
		PointF[] points = new PointF[] { new PointF(), new PointF(), new PointF() };
		
		Options options = Options.get();
		int anchorType = options.getAnchorType();
		
		float centerFromX = rec_From.centerX();
		float centerFromY = rec_From.centerY();
		float centerToX = rec_To.centerX();
		float centerToY = rec_To.centerY();

		// atan2 takes the x difference first, so the angle is measured from the +y axis toward +x.
		// With screen y growing downward, 0 means the target is directly below, PI/2 means it is
		// to the right, and ±PI means it is above. Example: a target straight to the right gives
		// atan2(dx, 0) = PI/2.
		float fromAngle = (float) Math.atan2(centerToX - centerFromX, centerToY - centerFromY);
		// The reverse direction, so the target anchor faces the source.
		float toAngle = (float) Math.atan2(centerFromX - centerToX, centerFromY - centerToY);

		PointF p;

		// starting symbol
		p = computeConnection(rec_From, fromAngle, anchorType);
		points[0].set(p);

		// target symbol
		p = computeConnection(rec_To, toAngle, anchorType);
		points[2].set(p);
		
		// check if we if we have to draw the dragging point or it is just a straight line
		if (!options.getBentLines()) {
			// Straight lines ignore the offset and place the middle exactly between the two
			// anchors.
			manualCentralPoint.set((points[0].x + points[2].x) / 2, (points[0].y + points[2].y) / 2);
		}
		
		// central manually-movable point
		points[1].set(manualCentralPoint);
		
		return points;
	}

	/**
	 * Maps a direction angle from atan2 to a point on the box. Mode 0 slides the point along the
	 * edges in proportion to the angle, mode 1 uses the four edge midpoints, and any other value
	 * uses the four corners and four edge midpoints.
	 */
	private static PointF computeConnection(RectF symbolBoundaries, float angle, int anchorMode) {

		float x = 0.0f, y = 0.0f;
		float l, t, r, b, cx, cy;

		l = symbolBoundaries.left;
		r = symbolBoundaries.right;
		t = symbolBoundaries.top;
		b = symbolBoundaries.bottom;
		cx = symbolBoundaries.centerX();
		cy = symbolBoundaries.centerY();

		//STARTING POINT CALCULATION

		//anchors on a square
		switch (anchorMode) {

			case (0): {
				if (angle <= (float) (Math.PI / 4) && angle > (float) (-Math.PI / 4)) {
					// Bottom edge: the angle range -PI/4 to PI/4 maps x linearly from l to r.
					// Example: l 0, r 100, angle 0 gives x 50.
					x = l - (l - r) / (float) (Math.PI / 2) * ((float) (Math.PI / 4) + angle);
					y = b;
				} else if (angle <= (float) (3 * Math.PI / 4) && angle > (float) (Math.PI / 4)) {
					x = r;
					// Right edge: y runs from b at PI/4 up to t at 3PI/4.
					y = b - (b - t) / (float) (Math.PI / 2) * (angle - (float) (Math.PI / 4));
				} else if (angle <= (float) (-Math.PI / 4) && angle > (float) (-3 * Math.PI / 4)) {
					x = l;
					// Left edge: y runs from b at -PI/4 up to t at -3PI/4.
					y = b - (b - t) / (float) (Math.PI / 2) * (-angle - (float) (Math.PI / 4));
				} else if (angle > 0) {
					// Top edge, right half: an angle from 3PI/4 to PI moves x from r to the
					// centre.
					x = r - (r - l) / (float) (Math.PI / 2) * (angle - (float) (3 * Math.PI / 4));
					y = t;
				} else {
					// Top edge, left half: an angle from -PI moves x from the centre, reaching l
					// at -3PI/4, so the top edge is continuous across ±PI.
					x = cx - (r - l) / (float) (Math.PI / 2) * (angle + (float) Math.PI);
					y = t;
				}
			}
			break;

			case (1): {
				// The same four quarter sectors as mode 0, but the point snaps to the middle of
				// that edge.
				if (angle <= (float) (Math.PI / 4) && angle > (float) (-Math.PI / 4)) {
					x = cx;
					y = b;
				} else if (angle <= (float) (3 * Math.PI / 4) && angle > (float) (Math.PI / 4)) {
					x = r;
					y = cy;
				} else if (angle <= (float) (-Math.PI / 4) && angle > (float) (-3 * Math.PI / 4)) {
					x = l;
					y = cy;
				} else {
					x = cx;
					y = t;
				}
			}
			break;

			//anchors on a rectangle
			default: {
				// Eight sectors, each PI/4 wide and centred on a multiple of PI/4; the final else
				// catches angles beyond ±7PI/8 and anchors at the top centre. Example: angle PI/4
				// gives the bottom-right corner (r,b).
				if (angle <= Math.PI / 8 && angle > -Math.PI / 8) {
					x = cx;
					y = b;
				} else if (angle <= 3 * Math.PI / 8 && angle > Math.PI / 8) {
					x = r;
					y = b;
				} else if (angle <= 5 * Math.PI / 8 && angle > 3 * Math.PI / 8) {
					x = r;
					y = cy;
				} else if (angle <= 7 * Math.PI / 8 && angle > 5 * Math.PI / 8) {
					x = r;
					y = t;
				} else if (angle <= -5 * Math.PI / 8 && angle > -7 * Math.PI / 8) {
					x = l;
					y = t;
				} else if (angle <= -3 * Math.PI / 8 && angle > -5 * Math.PI / 8) {
					x = l;
					y = cy;
				} else if (angle <= -Math.PI / 8 && angle > -3 * Math.PI / 8) {
					x = l;
					y = b;
				} else {
					x = cx;
					y = t;
				}
			}
			break;
		}

		return new PointF(x, y);
	}
	
	/**
	 * PointF for source.
	 * 
	 * @return point from the appropriate boundaries point
	 */
	public PointF getSource() {
		// Recomputes all three points on each call, so the result tracks the elements' current
		// positions.
		return getPoints()[0];
	}

	/**
	 * PointF for destination.
	 * 
	 * @return point from the appropriate boundaries
	 */
	public PointF getDestination() {
		return getPoints()[2];
	}

	/**
	 * Arrow calculation on 'startPoint'
	 *
	 * @param startPoint
	 * @param originEditButton
	 * @param path
	 */
	private void startArrow(PointF startPoint, PointF originEditButton, Path path) {
		float x, y, x1, y1;
		double xRotation, yRotation, length;

		// left arrow point
		double angle = Math.PI / 6;
		// Rotates the vector from the anchor toward the middle point by +30 degrees, then
		// normalizes it; the wing tip lies LINK_ARROW_SIZE along that direction. Example: anchor
		// (0,0), middle (10,0) gives the unit direction (0.866, 0.5).
		xRotation = (originEditButton.x - startPoint.x) * Math.cos(angle) + (originEditButton.y - startPoint.y) * -Math.sin(angle);
		yRotation = (originEditButton.x - startPoint.x) * Math.sin(angle) + (originEditButton.y - startPoint.y) * Math.cos(angle);

		length = Math.sqrt(Math.pow(xRotation, 2) + Math.pow(yRotation, 2));
		yRotation = yRotation / length;
		xRotation = xRotation / length;

		x = (float) (startPoint.x + xRotation * Configurations.LINK_ARROW_SIZE);
		y = (float) (startPoint.y + yRotation * Configurations.LINK_ARROW_SIZE);

		// right arrow point
		angle = -Math.PI / 6;

		// Same rotation by -30 degrees for the other wing, giving a symmetric head along the first
		// segment even when the line is bent.
		xRotation = (originEditButton.x - startPoint.x) * Math.cos(angle) + (originEditButton.y - startPoint.y) * -Math.sin(angle);
		yRotation = (originEditButton.x - startPoint.x) * Math.sin(angle) + (originEditButton.y - startPoint.y) * Math.cos(angle);

		length = Math.sqrt(Math.pow(xRotation, 2) + Math.pow(yRotation, 2));
		yRotation = yRotation / length;
		xRotation = xRotation / length;

		x1 = (float) (startPoint.x + xRotation * Configurations.LINK_ARROW_SIZE);
		y1 = (float) (startPoint.y + yRotation * Configurations.LINK_ARROW_SIZE);

		// The path runs from one wing tip through the anchor to the other wing tip; CLOSED adds
		// the closing edge to make a triangle.
		path.moveTo(x, y);
		path.lineTo(startPoint.x, startPoint.y);
		path.lineTo(x1, y1);
		if (appearance.getStartArrow() == LinkAppearance.ArrowType.CLOSED) {
			path.lineTo(x, y);
		}
	}

	/**
	 * Arrow calculation on 'endPoint'
	 *
	 * @param endPoint
	 * @param originEditButton
	 * @param path
	 */
	private void endArrow(PointF endPoint, PointF originEditButton, Path path) {
		float x, y, x1, y1;
		double xRotation, yRotation, length;

		// left arrow point
		double angle = Math.PI / 6;

		// Mirrors startArrow, but measured from the target anchor toward the middle point and
		// closed according to the end arrow type.
		xRotation = (originEditButton.x - endPoint.x) * Math.cos(angle) + (originEditButton.y - endPoint.y) * -Math.sin(angle);
		yRotation = (originEditButton.x - endPoint.x) * Math.sin(angle) + (originEditButton.y - endPoint.y) * Math.cos(angle);

		length = Math.sqrt(Math.pow(xRotation, 2) + Math.pow(yRotation, 2));
		yRotation = yRotation / length;
		xRotation = xRotation / length;

		x = (float) (endPoint.x + xRotation * Configurations.LINK_ARROW_SIZE);
		y = (float) (endPoint.y + yRotation * Configurations.LINK_ARROW_SIZE);

		// right arrow point
		angle = -Math.PI / 6;

		xRotation = (originEditButton.x - endPoint.x) * Math.cos(angle) + (originEditButton.y - endPoint.y) * -Math.sin(angle);
		yRotation = (originEditButton.x - endPoint.x) * Math.sin(angle) + (originEditButton.y - endPoint.y) * Math.cos(angle);

		length = Math.sqrt(Math.pow(xRotation, 2) + Math.pow(yRotation, 2));
		yRotation = yRotation / length;
		xRotation = xRotation / length;

		x1 = (float) (endPoint.x + xRotation * Configurations.LINK_ARROW_SIZE);
		y1 = (float) (endPoint.y + yRotation * Configurations.LINK_ARROW_SIZE);

		path.moveTo(x, y);
		path.lineTo(endPoint.x, endPoint.y);
		path.lineTo(x1, y1);
		if (appearance.getEndArrow() == LinkAppearance.ArrowType.CLOSED) {
			path.lineTo(x, y);
		}
	}

	@Override
	public BitmapDrawable getTypeThumbnail(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Chooses a preset image: a solid line with any start arrow uses the double-arrow image;
		// otherwise a solid line picks by end arrow type; a dashed or dotted line uses the dashed
		// image, with an arrow when an end arrow is set.
		if (appearance.getLine() == LinkAppearance.LineType.SOLID) {
			if (appearance.getStartArrow() != LinkAppearance.ArrowType.NONE) {
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_double_arrow);
			} else {
				if (appearance.getEndArrow() == LinkAppearance.ArrowType.OPEN) {
					b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrow);
				} else if (appearance.getEndArrow() == LinkAppearance.ArrowType.CLOSED) {
					b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowclosed);
				} else {
					b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_line);
				}
			}
		} else {
			if (appearance.getEndArrow() != LinkAppearance.ArrowType.NONE) {
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_arrowdashed);
			} else {
				b = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), R.drawable.link_dashed);
			}
		}
		b.setDensity(1000);
		BitmapDrawable thumb = new BitmapDrawable(b);
		return thumb;
	}
}
