package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Container for {@link Paint} objects.
 */
public class PaintLibrary {

	/**
	 * Singleton reference.
	 */
	private static PaintLibrary reference = null;

	/**
	 * Paint used for a {@link Drawable}'s sketch.
	 */
	private Paint sketchPaint;

	/**
	 * Paint used for the background of a {@link Symbol}.
	 */
	private Paint symbolBackgroundPaint;

	/**
	 * Paint used for the background of a selected {@link Symbol}.
	 */
	private Paint symbolBackgroundSelectedPaint;

	/**
	 * Paint used for the border of a selected {@link Symbol}.
	 */
	private Paint symbolSelectedBorderPaint;

	/**
	 * Paint used for the type of a {@link Symbol}.
	 */
	private Paint symbolTypePaint;

	/**
	 * Paint used for the line of a {@link Link}.
	 */
	private Paint linkLinePaint;

	/**
	 * Paint used for the line of a {@link Link} that has a type attribute error.
	 */
	private Paint errorLinkLinePaint;

	/**
	 * Paint used for the dashed line connecting a {@link Link} to a symbol.
	 */
	private Paint linkLineDashedPaint;

	/**
	 * Paint used for the dotted line connecting a {@link Link} to a symbol.
	 */
	private Paint linkLineDottedPaint;

	/**
	 * Paint used for the background of a {@link Link}.
	 */
	private Paint linkBackgroundPaint;

	/**
	 * Paint used for the background of a selected {@link Link}.
	 */
	private Paint linkBackgroundSelectedPaint;

	/**
	 * Paint used for the border of a selected {@link Link}.
	 */
	private Paint linkSelectedBorderPaint;

	/**
	 * Paint used for the content of a {@link TextElement}.
	 */
	private Paint textElementPaint;

	/**
	 * Paint used for the lines of a {@link TextElement}.
	 */
	private Paint textElementLinePaint;

	/**
	 * Paint used for the background of a {@link TextElement}.
	 */
	private Paint textElementBackgroundPaint;

	/**
	 * Paint used for the background of a selected {@link TextElement}.
	 */
	private Paint textElementBackgroundSelectedPaint;

	/**
	 * Paint used for the border of a selected {@link TextElement}.
	 */
	private Paint textElementSelectedBorderPaint;

	/**
	 * @return the only instance of this Class
	 */
	public static synchronized PaintLibrary getLibrary() {
		// Created lazily on first call. The method is synchronized so two threads calling it at
		// once cannot build two libraries. Every getter returns the stored Paint itself, so a
		// caller that changes one changes it for everyone using this library.
		if (reference == null)
			reference = new PaintLibrary();
		return reference;
	}

	/**
	 * Initializes all {@link Paint} objects.
	 */
	private PaintLibrary() {

		// create sketchPaint
		sketchPaint = new Paint();
		// Stroke style with round joins and caps gives free-hand strokes smooth corners and ends.
		sketchPaint.setAntiAlias(true);
		sketchPaint.setDither(true);
		sketchPaint.setColor(Color.BLACK);
		sketchPaint.setStyle(Paint.Style.STROKE);
		sketchPaint.setStrokeJoin(Paint.Join.ROUND);
		sketchPaint.setStrokeCap(Paint.Cap.ROUND);
		sketchPaint.setStrokeWidth(3);

		// create symbolBackgroundPaint
		symbolBackgroundPaint = new Paint();
		// setColor takes an ARGB int, so the leading byte is alpha: 0x06 is 6 of 255, which leaves
		// the fill almost fully transparent.
		symbolBackgroundPaint.setColor(0x06000011);

		// create symbolBackgroundSelectedPaint
		symbolBackgroundSelectedPaint = new Paint();
		// Alpha 0xAA is 170 of 255, so the highlight is about two-thirds opaque and lets what is
		// underneath show through.
		symbolBackgroundSelectedPaint.setColor(0xAA6495ED);

		// create symbolSelectedBorderPaint
		symbolSelectedBorderPaint = new Paint();
		symbolSelectedBorderPaint.setAntiAlias(true);
		symbolSelectedBorderPaint.setDither(true);
		symbolSelectedBorderPaint.setColor(Color.BLACK);
		symbolSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		symbolSelectedBorderPaint.setStrokeWidth(3);

		// add symbolTypePaint
		symbolTypePaint = new Paint();
		// Only the size is set, so color and anti-aliasing stay at Paint's defaults.
		symbolTypePaint.setTextSize(20);

		// create linkLinePaint
		linkLinePaint = new Paint();
		linkLinePaint.setAntiAlias(true);
		linkLinePaint.setDither(true);
		linkLinePaint.setColor(Color.BLACK);
		linkLinePaint.setStyle(Paint.Style.STROKE);
		linkLinePaint.setStrokeWidth(3);

		// create errorLinkLinePaint
		errorLinkLinePaint = new Paint();
		errorLinkLinePaint.setAntiAlias(true);
		errorLinkLinePaint.setDither(true);
		// This matches linkLinePaint except for the color, and getLinkLinePaint picks between the
		// two.
		errorLinkLinePaint.setColor(Color.RED);
		errorLinkLinePaint.setStyle(Paint.Style.STROKE);
		errorLinkLinePaint.setStrokeWidth(3);

		// create linkLineDashedPaint
		linkLineDashedPaint = new Paint();
		linkLineDashedPaint.setAntiAlias(true);
		linkLineDashedPaint.setDither(true);
		linkLineDashedPaint.setColor(Color.BLACK);
		linkLineDashedPaint.setStyle(Paint.Style.STROKE);
		// The intervals alternate between drawn and gap lengths: 10 px drawn, then a 20 px gap,
		// repeating every 30 px from phase 0.
		linkLineDashedPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		linkLineDashedPaint.setStrokeWidth(3);

		// create linkLineDottedPaint
		linkLineDottedPaint = new Paint();
		linkLineDottedPaint.setAntiAlias(true);
		linkLineDottedPaint.setDither(true);
		linkLineDottedPaint.setColor(Color.BLACK);
		linkLineDottedPaint.setStyle(Paint.Style.STROKE);
		// 5 px drawn and 5 px gap gives a finer pattern than the dashed paint, so the two link
		// styles stay distinguishable.
		linkLineDottedPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		linkLineDottedPaint.setStrokeWidth(3);

		// create linkBackgroundPaint
		linkBackgroundPaint = new Paint();
		// Alpha 0x22 is 34 of 255, which gives a faint fill.
		linkBackgroundPaint.setColor(0x22333333);

		// create linkBackgroundSelectedPaint
		linkBackgroundSelectedPaint = new Paint();
		// Alpha 0xFF makes the selected link background fully opaque, unlike the translucent
		// selected symbol and text fills.
		linkBackgroundSelectedPaint.setColor(0xFF6495ED);

		// create linkSelectedBorderPaint
		linkSelectedBorderPaint = new Paint();
		linkSelectedBorderPaint.setAntiAlias(true);
		linkSelectedBorderPaint.setDither(true);
		linkSelectedBorderPaint.setColor(Color.BLACK);
		linkSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		linkSelectedBorderPaint.setStrokeWidth(3);

		// create textElementPaint
		textElementPaint = new Paint();
		textElementPaint.setTextSize(30);

		// create textElementLinePaint
		textElementLinePaint = new Paint();
		textElementLinePaint.setAntiAlias(true);
		textElementLinePaint.setDither(true);
		textElementLinePaint.setColor(Color.GRAY);
		textElementLinePaint.setStyle(Paint.Style.STROKE);
		// Width 1 keeps the text element's lines thinner than the width-3 borders.
		textElementLinePaint.setStrokeWidth(1);

		// create textElementBackgroundPaint
		textElementBackgroundPaint = new Paint();
		textElementBackgroundPaint.setColor(0x06000011);

		// create textElementBackgroundSelectedPaint
		textElementBackgroundSelectedPaint = new Paint();
		textElementBackgroundSelectedPaint.setColor(0xAA6495ED);

		// create textElementSelectedBorderPaint
		textElementSelectedBorderPaint = new Paint();
		textElementSelectedBorderPaint.setAntiAlias(true);
		textElementSelectedBorderPaint.setDither(true);
		textElementSelectedBorderPaint.setColor(Color.BLACK);
		textElementSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		textElementSelectedBorderPaint.setStrokeWidth(3);

		// create textElementPaint
		textElementPaint = new Paint();
		textElementPaint.setTextSize(30);

		// create textElementBackgroundPaint
		textElementBackgroundPaint = new Paint();
		textElementBackgroundPaint.setColor(0x06000011);

		// create textElementBackgroundSelectedPaint
		textElementBackgroundSelectedPaint = new Paint();
		textElementBackgroundSelectedPaint.setColor(0xAA6495ED);

		// create textElementSelectedBorderPaint
		textElementSelectedBorderPaint = new Paint();
		textElementSelectedBorderPaint.setAntiAlias(true);
		textElementSelectedBorderPaint.setDither(true);
		textElementSelectedBorderPaint.setColor(Color.BLACK);
		textElementSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		textElementSelectedBorderPaint.setStrokeWidth(3);
	}

	public Paint getSketchPaint() {
		return sketchPaint;
	}

	public Paint getSymbolBackgroundPaint() {
		return symbolBackgroundPaint;
	}

	public Paint getSymbolBackgroundSelectedPaint() {
		return symbolBackgroundSelectedPaint;
	}

	public Paint getSymbolSelectedBorderPaint() {
		return symbolSelectedBorderPaint;
	}

	public Paint getSymbolTypePaint() {
		return symbolTypePaint;
	}

	public Paint getLinkLinePaint(int typeWarning) {
		// Only an exact match with Color.RED selects the error paint. Any other value, including a
		// red with different alpha, gets the normal black line.
		if (typeWarning == Color.RED) {
			return errorLinkLinePaint;
		} else {
			return linkLinePaint;
		}
	}

	public Paint getErrorLinkLinePaint() {
		return errorLinkLinePaint;
	}

	public Paint getLinkLineDashedPaint() {
		return linkLineDashedPaint;
	}

	public Paint getLinkLineDottedPaint() {
		return linkLineDottedPaint;
	}

	public Paint getLinkBackgroundPaint() {
		return linkBackgroundPaint;
	}

	public Paint getLinkBackgroundSelectedPaint() {
		return linkBackgroundSelectedPaint;
	}

	public Paint getLinkSelectedBorderPaint() {
		return linkSelectedBorderPaint;
	}

	public Paint getTextElementPaint() {
		return textElementPaint;
	}

	public Paint getTextElementLinePaint() {
		return textElementLinePaint;
	}

	public Paint getTextElementBackgroundPaint() {
		return textElementBackgroundPaint;
	}

	public Paint getTextElementBackgroundSelectedPaint() {
		return textElementBackgroundSelectedPaint;
	}

	public Paint getTextElementSelectedBorderPaint() {
		return textElementSelectedBorderPaint;
	}

}
