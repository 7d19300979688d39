package ch.uzh.ifi.rerg.flexisketch.android.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.android.util.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.util.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This class instances symbols in the Android app.
 * 
 */
@XStreamAlias("Symbol")
@XStreamInclude(TextBox.class)
@Root
public class ASymbol extends Symbol {

	/**
	 * Constructor used when loading from XML; each parameter is bound to the attribute or element
	 * with the annotated name.
	 */
	public ASymbol(@ElementList(name="path") List<TracedPath> path,
			@Attribute(name="visible") boolean visible,
			@Attribute(name="type") String type,
			@Element(name="boundaries") RectJ boundaries,
			@Element(name="minimalDimensions") float[] minimalDimensions) {
		super(path, visible, type, boundaries, minimalDimensions);
	}
	
	public ASymbol(final List<TracedPath> paths) {
		super(paths);
	}
	
	public ASymbol(final TracedPath path) {
		super(path);
	}
	
	public ASymbol(final Symbol symbol) {
		super(symbol);
	}
	
	/**
	 * Retrieves the symbol type thumbnail as a BitmapDrawable. The dimensions
	 * of the image are specified by the parameters.
	 * 
	 * @param width
	 *            The width of the thumbnail.
	 * @param height
	 *            The height of the thumbnail.
	 * @return The image representing the symbol type.
	 */
	@Override
	public BitmapDrawable getTypeThumbnail(int width, int height) {

		// The thumbnail is drawn off screen into a new bitmap of exactly the requested size.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// for all paths of the element
		for (TracedPath p : getPath()) {

			// Transforms are applied to a copy, so the symbol's own path keeps its coordinates.
			Path path = new Path(p.getPath());
			Paint paint = p.getPaint();

			Matrix mScale = new Matrix();
			Matrix mTranslateMiddle = new Matrix();

			// if the element's boundaries' width is smaller than their height,
			// maximize the height
			if (getBoundaries().width() < getBoundaries().height()) {
				// scale to fit in the thumbnail
				mScale.preScale(
						(width - paint.getStrokeWidth())
								/ getBoundaries().height(),
						(height - paint.getStrokeWidth())
								/ getBoundaries().height());
				// translate to middle
				mTranslateMiddle.preTranslate(width / 2
						- getBoundaries().width() * width
								/ getBoundaries().height() / 2,
						paint.getStrokeWidth() / 2);
				// adjust paint width
				paint.setStrokeWidth(paint.getStrokeWidth() * height
						/ getBoundaries().height());
			} else { // else, maximize the width

				// scale to fit in the thumbnail
				mScale.preScale(
						(width - paint.getStrokeWidth())
								/ getBoundaries().width(),
						(height - paint.getStrokeWidth())
								/ getBoundaries().width());
				// translate to middle
				mTranslateMiddle.preTranslate(paint.getStrokeWidth() / 2,
						height / 2
								- getBoundaries().height() * height
										/ getBoundaries().width() / 2);
				// adjust paint width
				paint.setStrokeWidth(paint.getStrokeWidth() * width
						/ getBoundaries().width());
			}
			// apply transformations
			path.transform(mScale);
			// Scaling runs before translating, so the offsets are in thumbnail pixels, not symbol
			// units.
			path.transform(mTranslateMiddle);

			// ensure that the paint is at least 1 wide (otherwise the element is
			// not visible)
			if (paint.getStrokeWidth() < 1) {
				paint.setStrokeWidth(1);
			}

			// Paths draw in list order, so later paths overlap earlier ones.
			canvas.drawPath(path, paint);
		}
		
		return new BitmapDrawable(bitmap);
	}

	/**
	 * The result holds this symbol's paths followed by those of the second element; neither input
	 * list is changed. Only the combined paths are passed on, and the second element must be a
	 * Symbol or the cast fails.
	 */
	@Override
	public IElement merge(IElement secondElement) {
		
		List<TracedPath> paths = new LinkedList<TracedPath>(getPath());
		paths.addAll(((Symbol)secondElement).getPath());
		ASymbol symbol = new ASymbol(paths);
		return symbol;
	}
	
	/**
	 * Background first, then paths on top, then the type label below the bottom edge,
	 * right-aligned to it.
	 */
	@Override
	public void draw(Object canvasObject) {
		
		Canvas canvas = (Canvas) canvasObject;
		
		RectJ rj = getVisibleBoundaries();
		RectF rf = new RectF(rj.left,rj.top,rj.right,rj.bottom);
		canvas.drawRect(rf, PaintLibrary.getLibrary().getSymbolBackgroundPaint());

		for (TracedPath path : this.path) {
			path.draw(canvas);
		}

		if (Options.get().getShowTypes() && !type.isEmpty()) {
			// Text size is set on the shared library paint on every draw, so it follows the
			// current scale factor.
			PaintLibrary.getLibrary().getSymbolTypePaint()
					.setTextSize(20 * GlobalData.get().getScaleFactor());
			canvas.drawText(type,
					(rf.right - PaintLibrary.getLibrary()
							.getSymbolTypePaint().measureText(type)),
					rf.bottom + 20 * GlobalData.get().getScaleFactor(),
					PaintLibrary.getLibrary().getSymbolTypePaint());
		}

	}
	
	/**
	 * The fill is drawn before the border so the border stays visible; both extend 2 px beyond the
	 * visible bounds.
	 */
	@Override
	public void drawSelectionBorder(Object canvasObject) {

		Canvas canvas = (Canvas) canvasObject;
		
		RectJ rj = getVisibleBoundaries();
		RectF rf = new RectF(rj.left,rj.top,rj.right,rj.bottom);
		canvas.drawRect(rf.left - 2, rf.top - 2, rf.right + 2, rf.bottom + 2, PaintLibrary
				.getLibrary().getSymbolBackgroundSelectedPaint());

		canvas.drawRect(rf.left - 2, rf.top - 2, rf.right + 2, rf.bottom + 2, PaintLibrary
				.getLibrary().getSymbolSelectedBorderPaint());
	}
	
	/**
	 * Bounds are recomputed on every call as the union of all path bounds and stored in the
	 * boundaries field. With a null or empty path list the result is (0, 0, 0, 0).
	 */
	@Override
	public RectJ getBoundaries() {
		RectF boundaries = new RectF();
		RectF rf = new RectF();
		if (this.path != null) {
			for (TracedPath path : this.path) {
				path.computeBounds(boundaries, true);
				// RectF.union ignores rectangles with zero width or height.
				rf.union(boundaries);
			}
		}

		RectJ returnRect = new RectJ(rf.left, rf.top, rf.right, rf.bottom);
		this.boundaries = returnRect;
		return returnRect;

	}

}
