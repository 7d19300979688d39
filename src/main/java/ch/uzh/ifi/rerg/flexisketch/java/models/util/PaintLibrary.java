/*
 * Provides one shared set of preconfigured PaintJ instances for drawing sketches, symbols, links
 * and text elements. The first call to getLibrary builds the instance, and its constructor runs
 * createPaints once to configure every paint; after that, each getter hands out the same object on
 * every call. The returned paints are mutable, so a change made through a setter by one caller is
 * seen by every later caller. getLinkLinePaint is the only getter that chooses between paints, and
 * it picks the error paint for one specific color value.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

public class PaintLibrary {

	/**
	 * Null until the first getLibrary call; only getLibrary assigns it.
	 */
	private static PaintLibrary reference = null;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build separate
	 * libraries; every call takes the lock, even after the instance exists.
	 */
	public static synchronized PaintLibrary getLibrary() {

		if (reference == null)
			reference = new PaintLibrary();

		return reference;
	}

	/**
	 * Created by its field initializer, which runs before the constructor body, so createPaints
	 * can configure it directly; every other paint is created inside createPaints.
	 */
	private PaintJ sketchPaint = new PaintJ();
	private PaintJ elementLockedPaint;

	private PaintJ symbolBackgroundPaint;
	private PaintJ symbolBackgroundSelectedPaint;
	private PaintJ symbolSelectedBorderPaint;
	private PaintJ symbolTypePaint;

	private PaintJ linkLinePaint;
	private PaintJ errorLinkLinePaint;
	private PaintJ linkLineDashedPaint;
	private PaintJ linkLineDottedPaint;
	private PaintJ linkBackgroundPaint;
	private PaintJ linkBackgroundSelectedPaint;
	private PaintJ linkSelectedBorderPaint;

	private PaintJ textElementPaint;
	private PaintJ textElementLinePaint;
	private PaintJ textElementBackgroundPaint;
	private PaintJ textElementBackgroundSelectedPaint;
	private PaintJ textElementSelectedBorderPaint;

	/**
	 * Private, so the only way to get an instance is through getLibrary.
	 */
	private PaintLibrary() {
		createPaints();
	}

	/**
	 * Each paint starts from the PaintJ defaults, and only the setters listed here change it, so
	 * any property not set below keeps its default value.
	 */
	private void createPaints() {
		this.sketchPaint.setAntiAlias(true);
		this.sketchPaint.setDither(true);
		this.sketchPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.sketchPaint.setStyle(PaintJ.Style.STROKE);
		this.sketchPaint.setStrokeJoin(PaintJ.Join.ROUND);
		this.sketchPaint.setStrokeCap(PaintJ.Cap.ROUND);
		this.sketchPaint.setStrokeWidth(3);

		// FILL_AND_STROKE lets the locked marker both fill an area and outline it with the same
		// color.
		this.elementLockedPaint = new PaintJ();
		this.elementLockedPaint.setAntiAlias(true);
		this.elementLockedPaint.setDither(true);
		this.elementLockedPaint.setColor(PaintJ.ColorJ.RED_LIGHT_ST.getRGB());
		this.elementLockedPaint.setStyle(PaintJ.Style.FILL_AND_STROKE);
		this.elementLockedPaint.setStrokeWidth(3);

		this.symbolBackgroundPaint = new PaintJ();
		this.symbolBackgroundPaint.setAntiAlias(true);
		this.symbolBackgroundPaint.setDither(true);
		this.symbolBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT_ST.getRGB());
		this.symbolBackgroundPaint.setStyle(PaintJ.Style.FILL);

		this.symbolBackgroundSelectedPaint = new PaintJ();
		this.symbolBackgroundSelectedPaint.setAntiAlias(true);
		this.symbolBackgroundSelectedPaint.setDither(true);
		this.symbolBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
		this.symbolBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

		this.symbolSelectedBorderPaint = new PaintJ();
		this.symbolSelectedBorderPaint.setAntiAlias(true);
		this.symbolSelectedBorderPaint.setDither(true);
		this.symbolSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.symbolSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
		this.symbolSelectedBorderPaint.setStrokeWidth(3);

		// No color is set, so symbol type text keeps the default black.
		this.symbolTypePaint = new PaintJ();
		this.symbolTypePaint.setTextSize(30);
		this.symbolTypePaint.setStyle(PaintJ.Style.FILL);
		this.symbolTypePaint.setAntiAlias(true);
		this.symbolTypePaint.setDither(true);

		this.linkLinePaint = new PaintJ();
		this.linkLinePaint.setAntiAlias(true);
		this.linkLinePaint.setDither(true);
		this.linkLinePaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.linkLinePaint.setStyle(PaintJ.Style.STROKE);
		this.linkLinePaint.setStrokeWidth(3);

		this.errorLinkLinePaint = new PaintJ();
		this.errorLinkLinePaint.setAntiAlias(true);
		this.errorLinkLinePaint.setDither(true);
		this.errorLinkLinePaint.setColor(PaintJ.ColorJ.RED.getRGB());
		this.errorLinkLinePaint.setStyle(PaintJ.Style.STROKE);
		this.errorLinkLinePaint.setStrokeWidth(3);

		// The dashed and dotted paints differ from the plain link line only in their path effect.
		this.linkLineDashedPaint = new PaintJ();
		this.linkLineDashedPaint.setAntiAlias(true);
		this.linkLineDashedPaint.setDither(true);
		this.linkLineDashedPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.linkLineDashedPaint.setStyle(PaintJ.Style.STROKE);
		this.linkLineDashedPaint.setPathEffect(PaintJ.PathEffect.DASHED);
		this.linkLineDashedPaint.setStrokeWidth(3);

		this.linkLineDottedPaint = new PaintJ();
		this.linkLineDottedPaint.setAntiAlias(true);
		this.linkLineDottedPaint.setDither(true);
		this.linkLineDottedPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.linkLineDottedPaint.setStyle(PaintJ.Style.STROKE);
		this.linkLineDottedPaint.setPathEffect(PaintJ.PathEffect.DOTTED);
		this.linkLineDottedPaint.setStrokeWidth(3);

		// Only the color is set, so unlike the other background paints this one keeps the default
		// STROKE style and width 3.
		this.linkBackgroundPaint = new PaintJ();
		this.linkBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT.getRGB());

		this.linkBackgroundSelectedPaint = new PaintJ();
		this.linkBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
		this.linkBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

		this.linkSelectedBorderPaint = new PaintJ();
		this.linkSelectedBorderPaint.setAntiAlias(true);
		this.linkSelectedBorderPaint.setDither(true);
		this.linkSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.linkSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
		this.linkSelectedBorderPaint.setStrokeWidth(3);

		this.textElementPaint = new PaintJ();
		this.textElementPaint.setTextSize(30);
		this.textElementPaint.setStyle(PaintJ.Style.FILL);
		this.textElementPaint.setAntiAlias(true);
		this.textElementPaint.setDither(true);

		// Width 1 makes this the only paint thinner than the default 3.
		this.textElementLinePaint = new PaintJ();
		this.textElementLinePaint.setAntiAlias(true);
		this.textElementLinePaint.setDither(true);
		this.textElementLinePaint.setColor(PaintJ.ColorJ.GREY.getRGB());
		this.textElementLinePaint.setStyle(PaintJ.Style.STROKE);
		this.textElementLinePaint.setStrokeWidth(1);

		this.textElementBackgroundPaint = new PaintJ();
		this.textElementBackgroundPaint.setColor(PaintJ.ColorJ.GREY_LIGHT_ST.getRGB());
		this.textElementBackgroundPaint.setStyle(PaintJ.Style.FILL);

		this.textElementBackgroundSelectedPaint = new PaintJ();
		this.textElementBackgroundSelectedPaint.setColor(PaintJ.ColorJ.BLUE_LIGHT_ST.getRGB());
		this.textElementBackgroundSelectedPaint.setStyle(PaintJ.Style.FILL);

		this.textElementSelectedBorderPaint = new PaintJ();
		this.textElementSelectedBorderPaint.setAntiAlias(true);
		this.textElementSelectedBorderPaint.setDither(true);
		this.textElementSelectedBorderPaint.setColor(PaintJ.ColorJ.BLACK.getRGB());
		this.textElementSelectedBorderPaint.setStyle(PaintJ.Style.STROKE);
		this.textElementSelectedBorderPaint.setStrokeWidth(3);
	}

	public PaintJ getSketchPaint() {
		return sketchPaint;
	}

	public PaintJ getElementLockedPaint() {
		return elementLockedPaint;
	}

	public PaintJ getSymbolBackgroundPaint() {
		return symbolBackgroundPaint;
	}

	public PaintJ getSymbolBackgroundSelectedPaint() {
		return symbolBackgroundSelectedPaint;
	}

	public PaintJ getSymbolSelectedBorderPaint() {
		return symbolSelectedBorderPaint;
	}

	public PaintJ getSymbolTypePaint() {
		return symbolTypePaint;
	}

	/**
	 * The int is mapped through ColorJ.getColorFromInt; only the exact RED value selects the error
	 * paint. For example, ColorJ.RED.getRGB() returns errorLinkLinePaint, while RED_ST or any
	 * unmatched value returns linkLinePaint.
	 */
	public PaintJ getLinkLinePaint(int color) {
		if (PaintJ.ColorJ.getColorFromInt(color) == PaintJ.ColorJ.RED)
		{
			return errorLinkLinePaint;
		}
		return linkLinePaint;
	}

	/**
	 * This is the same instance that getLinkLinePaint returns for the red color.
	 */
	public PaintJ getErrorLinkLinePaint() {
		return errorLinkLinePaint;
	}
	public PaintJ getLinkLineDashedPaint() {
		return linkLineDashedPaint;
	}

	public PaintJ getLinkLineDottedPaint() {
		return linkLineDottedPaint;
	}

	public PaintJ getLinkBackgroundPaint() {
		return linkBackgroundPaint;
	}

	public PaintJ getLinkBackgroundSelectedPaint() {
		return linkBackgroundSelectedPaint;
	}

	public PaintJ getLinkSelectedBorderPaint() {
		return linkSelectedBorderPaint;
	}

	/**
	 * Configured like symbolTypePaint (same text size, fill style and default black), but it is a
	 * separate object.
	 */
	public PaintJ getTextElementPaint() {
		return textElementPaint;
	}

	public PaintJ getTextElementLinePaint() {
		return textElementLinePaint;
	}

	public PaintJ getTextElementBackgroundPaint() {
		return textElementBackgroundPaint;
	}

	public PaintJ getTextElementBackgroundSelectedPaint() {
		return textElementBackgroundSelectedPaint;
	}

	/**
	 * The selected-border paints for symbols, links and text elements are configured identically
	 * but are separate objects, so changing one through its setters leaves the others as they are.
	 */
	public PaintJ getTextElementSelectedBorderPaint() {
		return textElementSelectedBorderPaint;
	}
}
