/*
 * Builds once, and hands out through getters, the shared Android Paint objects used to draw
 * sketches, symbols, links, text boxes and text fields. getLibrary creates the single instance on
 * first use, and its constructor configures every Paint. Each getter returns that same object, so
 * a change a caller makes to a returned Paint shows up wherever that Paint is used.
 * getLinkLinePaint is the only getter that chooses between paints.
 */
package ch.uzh.ifi.rerg.flexisketch.models;

import ch.uzh.ifi.rerg.flexisketch.Configurations;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * 	As the name implies.
 * 
 *         TODO: Could be externalized
 */
public class PaintLibrary {

	/**
	 * Null until the first getLibrary call and never reset afterwards.
	 */
	private static PaintLibrary reference = null;
	
	/**
	 * Provides instance of the class, when needed.
	 * 
	 * @return Return either instance created or existing one.
	 */
	public synchronized static PaintLibrary getLibrary() {
		// Synchronized on the class, so concurrent first calls cannot build two libraries with
		// separate Paint objects.
		if (reference == null)
			reference = new PaintLibrary();
		return reference;
	}

	/**
	 * Each field is assigned once in the constructor and never reassigned, so no getter returns
	 * null.
	 */
	private Paint sketchPaint;
	
	private Paint symbolBackgroundPaint;
	private Paint symbolBackgroundSelectedPaint;
	private Paint symbolSelectedBorderPaint;
	private Paint symbolTypePaint;
	
	private Paint linkLinePaint;
	private Paint errorLinkLinePaint;
	private Paint linkLineDashedPaint;
	private Paint linkLineDottedPaint;
	
	private Paint linkBackgroundPaint;
	private Paint linkBackgroundSelectedPaint;
	private Paint linkSelectedBorderPaint;
	
	private Paint textBoxPaint;
	private Paint textBoxLinePaint;
	private Paint textBoxBackgroundPaint;
	private Paint textBoxBackgroundSelectedPaint;
	private Paint textBoxSelectedBorderPaint;
	
	private Paint textFieldPaint;
	private Paint textFieldBackgroundPaint;
	private Paint textFieldBackgroundSelectedPaint;
	private Paint textFieldSelectedBorderPaint;
	
	/**
	 * Constructor is set to private so it can be only used here (Singleton implementation)
	 */
	private PaintLibrary() {
		
		// Round joins and caps round off the corners and ends of freehand strokes. Only this paint
		// sets them; the other stroke paints keep Paint's defaults.
		sketchPaint = new Paint();
		sketchPaint.setAntiAlias(true);
		sketchPaint.setDither(true);
		sketchPaint.setColor(Color.BLACK);
		sketchPaint.setStyle(Paint.Style.STROKE);
		sketchPaint.setStrokeJoin(Paint.Join.ROUND);
		sketchPaint.setStrokeCap(Paint.Cap.ROUND);
		sketchPaint.setStrokeWidth(3);
		
		// Background paints set only a color and keep Paint's default fill style. Symbol, text box
		// and text field backgrounds share the same values, and so do their selected backgrounds.
		symbolBackgroundPaint = new Paint();
		symbolBackgroundPaint.setColor(0x06000011);
		
		symbolBackgroundSelectedPaint = new Paint();
		symbolBackgroundSelectedPaint.setColor(0xAA6495ED);

		symbolSelectedBorderPaint = new Paint();
		symbolSelectedBorderPaint.setAntiAlias(true);
		symbolSelectedBorderPaint.setDither(true);
		symbolSelectedBorderPaint.setColor(Color.BLACK);
		symbolSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		symbolSelectedBorderPaint.setStrokeWidth(3);

		symbolTypePaint = new Paint();
		// Text size is read from Configurations once, when the library is built, so later changes
		// to that value do not reach this paint.
		symbolTypePaint.setTextSize(Configurations.TEXT_SIZE_TYPE);
		
		linkLinePaint = new Paint();
		linkLinePaint.setAntiAlias(true);
		linkLinePaint.setDither(true);
		linkLinePaint.setColor(Color.BLACK);
		linkLinePaint.setStyle(Paint.Style.STROKE);
		linkLinePaint.setStrokeWidth(3);

		// Identical to linkLinePaint except for the color, and getLinkLinePaint selects it.
		errorLinkLinePaint = new Paint();
		errorLinkLinePaint.setAntiAlias(true);
		errorLinkLinePaint.setDither(true);
		errorLinkLinePaint.setColor(Color.RED);
		errorLinkLinePaint.setStyle(Paint.Style.STROKE);
		errorLinkLinePaint.setStrokeWidth(3);
		
		linkLineDashedPaint = new Paint();
		linkLineDashedPaint.setAntiAlias(true);
		linkLineDashedPaint.setDither(true);
		linkLineDashedPaint.setColor(Color.BLACK);
		linkLineDashedPaint.setStyle(Paint.Style.STROKE);
		// DashPathEffect intervals alternate drawn and skipped lengths: 10 drawn, then 20 skipped,
		// repeating from phase 0.
		float[] dash = {10, 20};
		linkLineDashedPaint.setPathEffect(new DashPathEffect(dash , 0));
		linkLineDashedPaint.setStrokeWidth(3);
		
		linkLineDottedPaint = new Paint();
		linkLineDottedPaint.setAntiAlias(true);
		linkLineDottedPaint.setDither(true);
		linkLineDottedPaint.setColor(Color.BLACK);
		linkLineDottedPaint.setStyle(Paint.Style.STROKE);
		// Equal drawn and skipped lengths of 5 give a finer, evenly spaced pattern than the dashed
		// paint.
		float[] dot = {5, 5};
		linkLineDottedPaint.setPathEffect(new DashPathEffect(dot , 0));
		linkLineDottedPaint.setStrokeWidth(3);

		linkBackgroundPaint = new Paint();
		linkBackgroundPaint.setColor(0x22333333);
		
		linkBackgroundSelectedPaint = new Paint();
		linkBackgroundSelectedPaint.setColor(0xFF6495ED);

		linkSelectedBorderPaint = new Paint();
		linkSelectedBorderPaint.setAntiAlias(true);
		linkSelectedBorderPaint.setDither(true);
		linkSelectedBorderPaint.setColor(Color.BLACK);
		linkSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		linkSelectedBorderPaint.setStrokeWidth(3);
		
		textBoxPaint = new Paint();
		textBoxPaint.setTextSize(Configurations.TEXT_SIZE);
		
		// The only stroke with width 1; every other stroke paint here is 3 wide.
		textBoxLinePaint = new Paint();
		textBoxLinePaint.setAntiAlias(true);
		textBoxLinePaint.setDither(true);
		textBoxLinePaint.setColor(Color.GRAY);
		textBoxLinePaint.setStyle(Paint.Style.STROKE);
		textBoxLinePaint.setStrokeWidth(1);

		textBoxBackgroundPaint = new Paint();
		textBoxBackgroundPaint.setColor(0x06000011);
		
		textBoxBackgroundSelectedPaint = new Paint();
		textBoxBackgroundSelectedPaint.setColor(0xAA6495ED);

		textBoxSelectedBorderPaint = new Paint();
		textBoxSelectedBorderPaint.setAntiAlias(true);
		textBoxSelectedBorderPaint.setDither(true);
		textBoxSelectedBorderPaint.setColor(Color.BLACK);
		textBoxSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		textBoxSelectedBorderPaint.setStrokeWidth(3);
		
		textFieldPaint = new Paint();
		// Text fields share TEXT_SIZE with text boxes but get their own Paint, so changing one
		// does not alter the other.
		textFieldPaint.setTextSize(Configurations.TEXT_SIZE);

		textFieldBackgroundPaint = new Paint();
		textFieldBackgroundPaint.setColor(0x06000011);
		
		textFieldBackgroundSelectedPaint = new Paint();
		textFieldBackgroundSelectedPaint.setColor(0xAA6495ED);

		textFieldSelectedBorderPaint = new Paint();
		textFieldSelectedBorderPaint.setAntiAlias(true);
		textFieldSelectedBorderPaint.setDither(true);
		textFieldSelectedBorderPaint.setColor(Color.BLACK);
		textFieldSelectedBorderPaint.setStyle(Paint.Style.STROKE);
		textFieldSelectedBorderPaint.setStrokeWidth(3);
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

	/**
	 * Compares the exact ARGB int, so only Color.RED itself yields the red error paint. Any other
	 * value, such as Color.BLUE or a red with a different alpha, gets the black linkLinePaint.
	 */
	public Paint getLinkLinePaint(int color) {
		
		if (color == Color.RED) {
			return errorLinkLinePaint;
		}
		else {
			return linkLinePaint;
		}
	}
	
	/**
	 * Returns the same object that getLinkLinePaint(Color.RED) returns.
	 */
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

	
	public Paint getTextBoxPaint() {
		return textBoxPaint;
	}

	public Paint getTextBoxLinePaint() {
		return textBoxLinePaint;
	}

	public Paint getTextBoxBackgroundPaint() {
		return textBoxBackgroundPaint;
	}

	public Paint getTextBoxBackgroundSelectedPaint() {
		return textBoxBackgroundSelectedPaint;
	}

	public Paint getTextBoxSelectedBorderPaint() {
		return textBoxSelectedBorderPaint;
	}
	
	public Paint getTextFieldPaint() {
		return textFieldPaint;
	}
	
	public Paint getTextFieldBackgroundPaint() {
		return textFieldBackgroundPaint;
	}

	public Paint getTextFieldBackgroundSelectedPaint() {
		return textFieldBackgroundSelectedPaint;
	}

	public Paint getTextFieldSelectedBorderPaint() {
		return textFieldSelectedBorderPaint;
	}
}
