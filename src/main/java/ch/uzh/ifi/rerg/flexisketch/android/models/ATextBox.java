/*
 * Draws a text label tied to a parent element onto an Android Canvas, on top of the shared TextBox
 * model. Each constructor sets the text, parent, offset and black text colour, then derives the
 * boundaries from that state. draw fills the unpadded visible bounds with the background paint and
 * centres the text inside them. drawSelectionBorder draws a line from startPoint to endPoint with
 * a circle at the start, then a padded highlight rectangle. Both drawing methods get their RectF
 * from the private getVisibleBoundaries(boolean).
 */
package ch.uzh.ifi.rerg.flexisketch.android.models;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.ITextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.util.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.java.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class instances text boxes in the Android app.
 * 
 */
@XStreamAlias("Label")
@Root
public class ATextBox extends TextBox {

	/**
	 * Used when loading from XML. The fields are assigned before getBoundaries and
	 * getVisibleBoundaries run, and a null boundaries element falls back to the computed
	 * boundaries.
	 */
	public ATextBox(@Attribute(name="visible") boolean visible,
			@Attribute(name="text") String text,
			@Attribute(name="hidden") boolean hidden,
			@Element(name="parent") ITextBoxableElement parent,
			@Element(name="offset") PointJ offset,
			@Element(name="boundaries") RectJ boundaries) {
		this.visible = visible;
		this.text = text;
		this.hidden = hidden;
		this.parent = parent;
		this.offset = offset;
		this.setTextColor(Color.BLACK);
		if (boundaries == null) {
			this.boundaries = getBoundaries();
		} else {
			this.boundaries = boundaries;
		}
		this.visibleBoundaries = getVisibleBoundaries();
	}

	ATextBox(final String text, final ITextBoxableElement parent) {

		this.text = text;
		this.parent = parent;
		this.offset = new PointJ();
		this.setTextColor(Color.BLACK);
		this.boundaries = getBoundaries();
		
	}
	
	/**
	 * Copies the offset into a new PointJ, so later changes to the caller's point do not move this
	 * box.
	 */
	public ATextBox(final String text, final ITextBoxableElement parent, final PointJ offset) {

		this.text = text;
		this.parent = parent;
		this.offset = new PointJ(offset.x, offset.y);
		this.setTextColor(Color.BLACK);
		this.boundaries = getBoundaries();
		
	}
	
	@Override
	public void draw(Object canvasObject) {
	
		Canvas canvas = (Canvas) canvasObject;
		
		IElement e = getParent();
		// A hidden box is still drawn when getParent() equals the parent field or equals this box.
		if (!this.hidden || (e != null && e.equals(this.parent))
				|| (e != null && e.equals(this))) {

			// This changes the size on the shared library text paint, not only for this box.
			PaintLibrary.getLibrary().getTextElementPaint()
					.setTextSize(30 * GlobalData.get().getScaleFactor());

			RectF v = getVisibleBoundaries(false);
			canvas.drawRect(v, PaintLibrary.getLibrary()
					.getTextElementBackgroundPaint());

			PointJ origin = getOrigin();
			// center the text vertically and horizontally within the bounds
			double deltaH = (v.height() - (getHeight() * .8)) / 2;
			// The shift is applied only when there is spare room. For example, a bound height of
			// 50 and getHeight() of 40 gives (50 - 32) / 2 = 9, so the origin moves up by 9.
			if (deltaH > 0) {
				origin.y -= deltaH;
			}

			// For example, a bound width of 100 and a text width of 60 moves the origin right by
			// 20.
			double deltaW = (v.width() - this.getTextWidth()) / 2;
			if (deltaW > 0) {
				origin.x += deltaW;
			}
			// A fresh Paint carries this box's own text colour without altering any library paint.
			Paint tempPaint = new Paint();
			tempPaint.setTextSize(30 * GlobalData.get().getScaleFactor());
			tempPaint.setColor(this.getTextColor());
			canvas.drawText(this.text, origin.x, origin.y
					+ (float) (getHeight() * .8), tempPaint);
		}

	}

	@Override
	public void drawSelectionBorder(Object canvasObject) {

		Canvas canvas = (Canvas) canvasObject;
		
		Path path = new Path();
		// The circle of radius 5 marks the start of the connecting line.
		PointJ startPoint = this.startPoint();
		PointJ endPoint = this.endPoint();
		RectF rect = this.getVisibleBoundaries(true);

		path.moveTo(startPoint.x, startPoint.y);
		path.lineTo(endPoint.x, endPoint.y);

		canvas.drawPath(path, PaintLibrary.getLibrary()
				.getTextElementLinePaint());

		canvas.drawCircle(startPoint.x, startPoint.y, 5,
				PaintLibrary.getLibrary().getTextElementLinePaint());

		// The fill is drawn before the border so the border stays visible on top of it.
		canvas.drawRect(rect, PaintLibrary.getLibrary()
				.getTextElementBackgroundSelectedPaint());

		canvas.drawRect(rect, PaintLibrary.getLibrary()
				.getSymbolSelectedBorderPaint());
		
	}

	/**
	 * Converts the inherited RectJ into a RectF. With padding, each side grows by 2, so
	 * (10,10,50,30) becomes (8,8,52,32).
	 */
	private RectF getVisibleBoundaries(final boolean withPadding) {

		RectJ r = this.getVisibleBoundaries();
		RectF rectf = new RectF(r.left, r.top, r.right, r.bottom);
		if (withPadding) {
			float padding = 2;
			rectf.left -= padding;
			rectf.top -= padding;
			rectf.right += padding;
			rectf.bottom += padding;
		}
		return rectf;

	}

}
