/*
 * Models a free-standing text element positioned by its own absolute origin rather than relative
 * to a parent. Width and height are measured with the shared text-field paint, whose size draw
 * sets from TEXT_SIZE times the global scale factor. move and scale change only the origin, and
 * getOrigin hands out a copy so callers cannot shift the element by editing it. Metamodel node and
 * type are not supported, and their setters only log.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import android.graphics.Canvas;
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

/**
 * A text element without a parent, placed at an absolute origin.
 */
@Root
public class TextField implements IElement, IElement.AbsoluteElement {

	@Element(name = "origin")
	private PointF origin;
	@Attribute(name = "text")
	private String text;
	@Attribute(name = "visible")
	private boolean visible = true;
	@XStreamAlias("uid")
	private int uid;

	/**
	 * getOrigin returns a fresh point, so the copy moves independently of the original.
	 */
	public TextField(TextField textfield) {
		this.text = textfield.getText();
		this.origin = textfield.getOrigin();
		this.visible = textfield.isVisible();
		this.uid = textfield.getID();
	}

	public TextField(String text, float x, float y) {
		this.text = text;
		// text is assigned first because getWidth measures it; the origin is then set so the text
		// is centered on (x, y). For example, width 60 and height 20 at (100,50) give an origin of
		// (70,40).
		this.origin = new PointF(x - this.getWidth() / 2, y - this.getHeight() / 2);
	}

	/**
	 * Simple XML rebuilds a field through this constructor; the origin point is kept as passed in,
	 * and uid is not among the restored values.
	 */
	private TextField(@Attribute(name = "text") String text, @Element(name = "origin") PointF origin,
			@Attribute(name = "visible") boolean visible) {
		this.text = text;
		this.origin = origin;
		this.visible = visible;
	}

	@Override
    public IMMNode getMMElement() {
	    return null;
    }

	@Override
    public String getType() {
	    return "";
    }

	private float getHeight() {
		return PaintLibrary.getLibrary().getTextFieldPaint().getTextSize();
	}

	@Override
	public IElement getParent() {
		return null;
	}

	@Override
	public IElement getFirstSymbol() {
		return null;
	}

	@Override
	public IElement getSecondSymbol() {
		return null;
	}

	private float getWidth() {
		return PaintLibrary.getLibrary().getTextFieldPaint().measureText(text);
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public RectF getBoundaries() {
		return new RectF(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight());
	}

	@Override
	public PointF getOrigin() {
		// A copy is returned so that changing it cannot move the element; use move for that.
		return new PointF(origin.x, origin.y);
	}

	@Override
	public int getID() {
		return uid;
	}

	@Override
	public void setType(String type) {
		Log.e(TextField.class.getSimpleName(), "Tried to set a type on a textField!");
	}

	@Override
	public void setMMElement(IMMNode node) {
		Log.e(TextField.class.getSimpleName(), "Tried to set a MMElement on a textField!");
	}

	@Override
	public void setID(int id) {
		uid = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
    public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void move(float delta_x, float delta_y) {
		origin.x = origin.x + delta_x;
		origin.y = origin.y + delta_y;
	}

	@Override
	public void scale(float sx, float sy) {
		// Scaling multiplies the origin itself, so the element moves relative to (0,0) while its
		// size stays as set by the paint; for example, (10,20) with scale(2,2) becomes (20,40).
		origin.x *= sx;
		origin.y *= sy;
	}

	@Override
	public boolean checkTouch(float coord_x, float coord_y) {
		return getBoundaries().contains(coord_x, coord_y);
	}

	@Override
	public void draw(Canvas canvas) {
		// The size is set before the width and height are measured below, so the background
		// rectangle fits the drawn text; the baseline at 0.8 of the height keeps the glyphs inside
		// it.
		PaintLibrary.getLibrary().getTextFieldPaint().setTextSize(Configurations.TEXT_SIZE * GlobalData.get().getScaleFactor());

		canvas.drawRect(origin.x, origin.y, origin.x + getWidth(), origin.y + getHeight(),
				PaintLibrary.getLibrary().getTextFieldBackgroundPaint());
		canvas.drawText(text, origin.x, origin.y + (float) (getHeight() * 0.8),
				PaintLibrary.getLibrary().getTextFieldPaint());
	}

	@Override
	public void drawSelectionBorder(Canvas canvas) {
		// The highlight extends PADDING_SELECT beyond the text on each side, while checkTouch
		// tests only the unpadded rectangle.
		RectF r = new RectF(origin.x - Configurations.PADDING_SELECT, origin.y - Configurations.PADDING_SELECT, origin.x + getWidth() + Configurations.PADDING_SELECT, origin.y + getHeight() + Configurations.PADDING_SELECT);
		canvas.drawRect(r, PaintLibrary.getLibrary().getTextFieldBackgroundSelectedPaint());
		canvas.drawRect(origin.x - Configurations.PADDING_SELECT, origin.y - Configurations.PADDING_SELECT, origin.x + getWidth() + Configurations.PADDING_SELECT, origin.y + getHeight() + Configurations.PADDING_SELECT, PaintLibrary
				.getLibrary().getSymbolSelectedBorderPaint());
	}
}
