/*
 * Models a text label anchored to a parent element. Its origin is the parent's bottom-left corner
 * plus a stored offset, so moving the parent carries the label along. Its size comes from the
 * shared text-box paint: the measured text gives the width and the text size gives the height.
 * draw sets that paint's size before measuring, so boundaries read between draws use the size from
 * the last draw. When the label is selected, drawSelectionBorder joins parent and label with a
 * line whose ends startPoint and endPoint choose from the angle between their centers. Metamodel
 * node and type are not supported, and their setters only log.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XStream writes this class under the name Label and skips the omitted fields, so only uid, text
 * and textColor go through it; Simple XML handles the annotated fields instead.
 */
@Root
@XStreamAlias("Label")
public final class TextBox implements IElement {
	@XStreamAlias("uid")
	private int uid;
	@Attribute(name = "text")
	private String text;
	private int textColor;
	/**
	 * The parent's boundaries are read on every position query, so this reference must stay
	 * non-null for the label's whole life.
	 */
	@Element(name = "parent")
	@XStreamOmitField
	private final IElement parent;
	@XStreamOmitField
	private boolean selected = false;
	@Attribute(name = "visible")
	@XStreamOmitField
	private boolean visible = true;
	/**
	 * Holds the displacement from the parent's bottom-left corner; move and scale change only this
	 * point, never the parent.
	 */
	@Element(name = "offset")
	@XStreamOmitField
	private final PointF offset;
	@Attribute(name = "hidden")
	@XStreamOmitField
	private boolean hidden = false;

	/**
	 * Shares the parent reference but copies the offset into a new point, so moving the copy
	 * leaves the original in place; the text colour is reset to black and the selection state is
	 * not carried over.
	 */
	public TextBox(TextBox textbox) {
		this.visible = textbox.isVisible();
		this.text = textbox.getText();
		this.hidden = textbox.isHidden();
		this.parent = textbox.getParent();
		this.offset = new PointF(textbox.offset.x, textbox.offset.y);
		this.uid = textbox.getID();
		setTextColor(Color.BLACK);
	}

	public TextBox(String text, IElement parent) {
		this.text = text;
		this.parent = parent;
		this.offset = new PointF();
		setTextColor(Color.BLACK);
	}

	public TextBox(String text, IElement parent, PointF offset) {
		this.text = text;
		this.parent = parent;
		this.offset = new PointF(offset.x, offset.y);
		setTextColor(Color.BLACK);
	}

	/**
	 * Simple XML rebuilds a label through this constructor from the named attributes and elements;
	 * the offset point is kept as passed in.
	 */
	private TextBox(@Attribute(name = "visible") boolean visible, @Attribute(name = "text") String text,
			@Attribute(name = "hidden") boolean hidden, @Element(name = "parent") IElement parent,
			@Element(name = "offset") PointF offset) {
		this.visible = visible;
		this.text = text;
		this.hidden = hidden;
		this.parent = parent;
		this.offset = offset;
		setTextColor(Color.BLACK);
	}

	@Override
    public IMMNode getMMElement() {
	    return null;
    }

	@Override
    public String getType() {
	    return "";
    }

	public boolean isSelected() {
		return selected;
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	public boolean isVisible() {
		// The label counts as visible only while its parent is visible too, so hiding the parent
		// hides the label without touching its own flag; the separate hidden flag is not part of
		// this check.
		return parent.isVisible() && visible;
	}

	public String getText() {
		return text;
	}

	@Override
	public int getID() {
		return uid;
	}

	/**
	 * This is the text size last set on the shared paint, which draw sets to TEXT_SIZE times the
	 * global scale factor.
	 */
	private float getHeight() {
		return PaintLibrary.getLibrary().getTextBoxPaint().getTextSize();
	}

	private float getWidth() {
		return PaintLibrary.getLibrary().getTextBoxPaint().measureText(text);
	}

	@Override
	public IElement getParent() {
		return parent;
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
	public RectF getBoundaries() {
		PointF origin = getOrigin();
		return new RectF(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
	}

	@Override
	public PointF getOrigin() {
		// With parent bounds (10,20)-(110,60) and offset (5,2), the origin is (15,62), just under
		// the parent's left edge.
		RectF parent = this.parent.getBoundaries();
		PointF origin = new PointF(parent.left, parent.bottom);
		origin.offset(offset.x, offset.y);
		return origin;
	}

	@Override
	public void setMMElement(IMMNode node) {
		Log.e(TextBox.class.getSimpleName(), "Tried to set a MMElement on a TextBox");
	}

	@Override
	public void setType(String type) {
		Log.e(TextBox.class.getSimpleName(), "Tried to set a type on a textBox!");
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void setID(int id) {
		this.uid = id;
	}

	@Override
	public void move(float delta_x, float delta_y) {
		offset.offset(delta_x, delta_y);
	}

	@Override
	public void scale(float sx, float sy) {
		// Only the offset scales, so the label's distance from the parent grows or shrinks while
		// its text size does not; for example, offset (10,-4) with scale(2,2) becomes (20,-8).
		offset.x *= sx;
		offset.y *= sy;
	}

	public void releaseSelected() {
		selected = false;
	}

	public void select() {
		selected = true;
	}

	public void hide(boolean bool) {
		hidden = bool;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean checkTouch(float coord_x, float coord_y) {
		// Uses the unpadded text rectangle, not the padded area that drawSelectionBorder shows.
		return getBoundaries().contains(coord_x, coord_y);
	}

	@Override
	public void draw(Canvas canvas) {
		IElement e = Elements.getModel().getSelectedElement();
		// A hidden label is still drawn while the model's selected element is its parent or the
		// label itself.
		if(!hidden || (e != null && e.equals(parent)) || (e != null && e.equals(this))) {
			PointF origin = getOrigin();

			// The size is set before getWidth and getHeight are called below, so the background
			// rectangle matches the text being drawn.
			PaintLibrary.getLibrary().getTextBoxPaint().setTextSize(Configurations.TEXT_SIZE * GlobalData.get().getScaleFactor());
			PaintLibrary.getLibrary().getTextBoxPaint().setColor(getTextColor());

			canvas.drawRect(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight(),
					PaintLibrary.getLibrary().getTextBoxBackgroundPaint());
			// drawText takes a baseline y, so placing it at 0.8 of the height keeps the glyphs
			// inside the background; with a text size of 20 the baseline is at origin.y + 16.
			canvas.drawText(text, origin.x, origin.y + (float) (getHeight() * 0.8),
					PaintLibrary.getLibrary().getTextBoxPaint());
		}
	}

	@Override
	public void drawSelectionBorder(Canvas canvas) {
		// The connector runs from the parent's border point to the label's border point, with a
		// dot of radius 5 marking the parent end.
		Path path = new Path();
		PointF startPoint = startPoint();
		PointF endPoint = endPoint();
		path.moveTo(startPoint.x, startPoint.y);
		path.lineTo(endPoint.x, endPoint.y);
		canvas.drawPath(path, PaintLibrary.getLibrary().getTextBoxLinePaint());
		canvas.drawCircle(startPoint.x, startPoint.y, 5, PaintLibrary.getLibrary().getTextBoxLinePaint());

		PointF origin = getOrigin();
		// Padding the rectangle by PADDING_SELECT on every side leaves a margin around the text;
		// it is filled with the selected-background paint and then outlined with the border paint.
		RectF r = new RectF(origin.x - Configurations.PADDING_SELECT, origin.y - Configurations.PADDING_SELECT, origin.x + getWidth() + Configurations.PADDING_SELECT, origin.y + getHeight() + Configurations.PADDING_SELECT);
		canvas.drawRect(r, PaintLibrary.getLibrary().getTextBoxBackgroundSelectedPaint());
		canvas.drawRect(origin.x - Configurations.PADDING_SELECT, origin.y - Configurations.PADDING_SELECT, origin.x + getWidth() + Configurations.PADDING_SELECT, origin.y + getHeight() + Configurations.PADDING_SELECT, PaintLibrary
				.getLibrary().getSymbolSelectedBorderPaint());
	}

	// Picks the point on the parent's border facing this label, by one of eight angle sectors.
	private PointF startPoint() {
		RectF parentBoundaries = parent.getBoundaries();
		// The arguments are (dx, dy), so the angle is measured from the downward y axis toward +x:
		// 0 means the label is straight below, +π/2 to the right, -π/2 to the left, and ±π above.
		float angle = (float) Math.atan2((getOrigin().x + getWidth() / 2) - parentBoundaries.centerX(), (getOrigin().y
				+ getHeight() / 2)
				- parentBoundaries.centerY());
		PointF startPoint = new PointF();
		// Example: parent center (100,100) and label center (200,110) give atan2(100,10) ≈ 1.47,
		// which falls between 3π/8 and 5π/8, so the line starts at the parent's right edge at
		// centerY.
		if (Math.PI / 8 >= angle && angle > -Math.PI / 8) {
			startPoint.x = parentBoundaries.centerX();
			startPoint.y = parentBoundaries.bottom;
		} else if (3 * Math.PI / 8 >= angle && angle > Math.PI / 8) {
			startPoint.x = parentBoundaries.right;
			startPoint.y = parentBoundaries.bottom;
		} else if (5 * Math.PI / 8 >= angle && angle > 3 * Math.PI / 8) {
			startPoint.x = parentBoundaries.right;
			startPoint.y = parentBoundaries.centerY();
		} else if (7 * Math.PI / 8 >= angle && angle > 5 * Math.PI / 8) {
			startPoint.x = parentBoundaries.right;
			startPoint.y = parentBoundaries.top;
		} else if (-7 * Math.PI / 8 < angle && angle <= -5 * Math.PI / 8) {
			startPoint.x = parentBoundaries.left;
			startPoint.y = parentBoundaries.top;
		} else if (-5 * Math.PI / 8 < angle && angle <= -3 * Math.PI / 8) {
			startPoint.x = parentBoundaries.left;
			startPoint.y = parentBoundaries.centerY();
		} else if (-3 * Math.PI / 8 < angle && angle <= -Math.PI / 8) {
			startPoint.x = parentBoundaries.left;
			startPoint.y = parentBoundaries.bottom;
		} else {
			startPoint.x = parentBoundaries.centerX();
			startPoint.y = parentBoundaries.top;
		}
		return startPoint;
	}

	// Picks the point on this label's border facing the parent, by one of eight angle sectors.
	private PointF endPoint() {
		PointF origin = getOrigin();
		PointF endPoint = new PointF();
		// The vector is reversed (parent minus label), so an angle of 0 means the parent lies
		// below the label and the label's bottom center is chosen; each sector thus mirrors the
		// one chosen in startPoint.
		float angle = (float) Math.atan2(parent.getBoundaries().centerX() - (origin.x + getWidth() / 2),
				parent.getBoundaries().centerY() - (origin.y + getHeight() / 2));
		if (Math.PI / 8 >= angle && angle > -Math.PI / 8) {
			endPoint.x = origin.x + getWidth() / 2;
			endPoint.y = origin.y + getHeight();
		} else if (3 * Math.PI / 8 >= angle && angle > Math.PI / 8) {
			endPoint.x = origin.x + getWidth();
			endPoint.y = origin.y + getHeight();
		} else if (5 * Math.PI / 8 >= angle && angle > 3 * Math.PI / 8) {
			endPoint.x = origin.x + getWidth();
			endPoint.y = origin.y + getHeight() / 2;
		} else if (7 * Math.PI / 8 >= angle && angle > 5 * Math.PI / 8) {
			endPoint.x = origin.x + getWidth();
			endPoint.y = origin.y;
		} else if (-7 * Math.PI / 8 < angle && angle <= -5 * Math.PI / 8) {
			endPoint.x = origin.x;
			endPoint.y = origin.y;
		} else if (-5 * Math.PI / 8 < angle && angle <= -3 * Math.PI / 8) {
			endPoint.x = origin.x;
			endPoint.y = origin.y + getHeight() / 2;
		} else if (-3 * Math.PI / 8 < angle && angle <= -Math.PI / 8) {
			endPoint.x = origin.x;
			endPoint.y = origin.y + getHeight();
		} else {
			endPoint.x = origin.x + getWidth() / 2;
			endPoint.y = origin.y;
		}
		return endPoint;
	}

}
