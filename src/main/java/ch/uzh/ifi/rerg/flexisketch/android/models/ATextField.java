/*
 * Draws a free text field onto an Android Canvas, with both constructors forwarding to TextField.
 * draw fills the unpadded visible bounds, then writes the text at the left edge of
 * getBoundaries(), using the field's own paint or, if it has none, the library paint.
 * drawSelectionBorder fills and outlines the same bounds grown by 2 on each side.
 */
package ch.uzh.ifi.rerg.flexisketch.android.models;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.util.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.java.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ATextField extends TextField {

	/**
	 * Used when loading from XML; each annotated value is passed unchanged to TextField.
	 */
	public ATextField(@Attribute(name="text") String text,
			@Element(name="origin") PointJ origin,
			@Attribute(name="visible") boolean visible,
			@Element(name="boundaries") RectJ boundaries,
			@Element(name="paint") Paint paint) {
		super(text, origin, visible, boundaries, paint);
	}
	
	public ATextField(String text, float x, float y, Paint paint) {
		super(text,x,y,paint);
	}
	
	@Override
	public void draw(Object canvasObject) {

		Canvas canvas = (Canvas) canvasObject;
		
		// The shared library paint is resized even when the field later uses its own paint.
		PaintLibrary.getLibrary().getTextElementPaint()
				.setTextSize(30 * GlobalData.get().getScaleFactor());

		RectF v = getVisibileBoundaries(false);
		canvas.drawRect(v, PaintLibrary.getLibrary()
				.getTextElementBackgroundPaint());

		RectJ r = getBoundaries();
		// fall back to the library paint if this field has none of its own
		Paint tempPaint;
		if (paint == null) {
			tempPaint = PaintLibrary.getLibrary().getTextElementPaint();
		} else {
			tempPaint = paint;
		}
		// The size is set on whichever paint was chosen, so the field's own Paint object is
		// changed as well. A scale factor of 1.5 gives 45.
		tempPaint.setTextSize(30 * GlobalData.get().getScaleFactor());

		// The baseline sits at 0.8 of the text height below the top edge, so a height of 40 puts
		// it at top + 32.
		canvas.drawText(this.text, r.left,
				r.top + (float) (getHeight() * .8), tempPaint);
	}

	@Override
	public void drawSelectionBorder(Object canvasObject) {
		
		Canvas canvas = (Canvas) canvasObject;
		
		RectF rect = this.getVisibileBoundaries(true);

		// The fill comes first and the border is drawn over it.
		canvas.drawRect(rect, PaintLibrary.getLibrary()
				.getTextElementBackgroundSelectedPaint());

		canvas.drawRect(rect, PaintLibrary.getLibrary()
				.getSymbolSelectedBorderPaint());

	}

	/**
	 * Converts the visible RectJ into a RectF. With padding, each side grows by 2, so (0,0,20,10)
	 * becomes (-2,-2,22,12).
	 */
	private RectF getVisibileBoundaries(final boolean withPadding) {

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
