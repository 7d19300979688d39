package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterPaintJ;
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterPath;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.RectangleInput;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws the sketch of the controller's model onto a canvas: the elements, the selected element's
 * border, the elements locked by another client and the preview of the current input state. The
 * elements of the model do not draw themselves; the canvas is already scaled and translated to
 * the sketch's coordinates by the caller.
 */
public class DrawingHandler {

	/**
	 * Elements draw in this order of their classes, so pictures lie underneath everything and text
	 * lies on top. Within a class the order of the model is kept.
	 */
	private static final Class<?>[] ORDER = { Picture.class, Link.class, Symbol.class, TextField.class, TextBox.class };

	/** Size of the type labels; text boxes and fields use the text paint's size. */
	private static final float TYPE_TEXT_SIZE = 20;
	/** Radius of the bend handle of a link. */
	private static final float LINK_HANDLE_RADIUS = 30;
	/** Length of the sides of an arrow head. */
	private static final float ARROW_LENGTH = 20;

	private final Controller controller;
	private final PaintLibrary paints = PaintLibrary.getLibrary();

	/**
	 * Android paints of the traced paths and previews, and the decoded pictures by their image.
	 * The keys are the model's objects, so the entries go with them.
	 */
	private final Map<Object, Paint> androidPaints = new WeakHashMap<Object, Paint>();
	private final Map<String, Bitmap> bitmaps = new WeakHashMap<String, Bitmap>();

	public DrawingHandler(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Draws the controller's model, the selected element's border, the locked elements and the
	 * preview of the current input state.
	 */
	public void drawModel(Canvas canvas) {
		Model model = controller.getModel();
		drawModelWithoutState(model, canvas);

		ElementsContainer elements = model.getElementsContainer();
		for (IElement element : new ArrayList<IElement>(elements.getElements())) {
			if (element.isVisible() && elements.isElementLocked(element.getServerID())) {
				drawLocked(element, canvas);
			}
		}
		IElement selected = elements.getSelectedElement();
		if (selected != null && selected.isVisible()) {
			drawSelectionBorder(selected, canvas);
		}
		drawState(controller.getInputState(), canvas);
	}

	/**
	 * Draws the elements of the model only, as they are to be exported; the selected one lies on
	 * top of the others.
	 */
	public void drawModelWithoutState(Model model, Canvas canvas) {
		ElementsContainer elements = model.getElementsContainer();
		final IElement selected = elements.getSelectedElement();
		List<IElement> sorted = new ArrayList<IElement>(elements.getElements());
		Collections.sort(sorted, new Comparator<IElement>() {
			@Override
			public int compare(IElement lhs, IElement rhs) {
				return rank(lhs, selected) - rank(rhs, selected);
			}
		});
		for (IElement element : sorted) {
			if (element.isVisible()) {
				drawElement(element, elements, canvas);
			}
		}
	}

	private static int rank(IElement element, IElement selected) {
		if (element == selected) {
			return ORDER.length;
		}
		int i = 0;
		while (i < ORDER.length && !ORDER[i].isInstance(element)) {
			i++;
		}
		return i;
	}

	private void drawElement(IElement element, ElementsContainer elements, Canvas canvas) {
		if (element instanceof Symbol) {
			Symbol symbol = (Symbol) element;
			RectF r = rect(symbol.getVisibleBoundaries());
			canvas.drawRect(r, paint(paints.getSymbolBackgroundPaint()));
			for (TracedPath path : symbol.getPath()) {
				drawPath(path, path, canvas);
			}
			drawType(symbol, r, canvas);
		} else if (element instanceof Picture) {
			Picture picture = (Picture) element;
			RectF r = rect(picture.getBoundaries());
			Bitmap bitmap = bitmaps.get(picture.getImageBase64());
			if (bitmap == null) {
				bitmap = ConverterBitmap.getBitmapFromBase64(picture.getImageBase64());
				bitmaps.put(picture.getImageBase64(), bitmap);
			}
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, r, null);
			}
			drawType(picture, r, canvas);
		} else if (element instanceof Link) {
			Link link = (Link) element;
			// A link is drawn only while both of its ends are in the sketch.
			if (elements.getElementByServerId(link.getFrom()) != null && elements.getElementByServerId(link.getTo()) != null) {
				drawLink(link, canvas);
			}
		} else if (element instanceof TextBox) {
			TextBox textBox = (TextBox) element;
			IElement selected = elements.getSelectedElement();
			// A hidden text box is shown only while it or its parent is selected, so it can be shown
			// again.
			if (!textBox.isHidden() || selected == textBox || (selected != null && selected.getServerID().equals(textBox.getParent()))) {
				drawText(textBox.getText(), textBox.getVisibleBoundaries(), textBox.getTextColor(), canvas);
			}
		} else if (element instanceof TextField) {
			TextField textField = (TextField) element;
			drawText(textField.getText(), textField.getVisibleBoundaries(), textField.getPaint().getColor(), canvas);
		}
	}

	private void drawLink(Link link, Canvas canvas) {
		PointJ[] points = link.getPoints();
		PointJ start = points[0];
		PointJ middle = points[1];
		PointJ end = points[2];
		LinkAppearance appearance = link.getAppearance();
		Paint linePaint = paint(paints.getLinkLinePaint(PaintJ.ColorJ.BLACK.getRGB()));

		if (appearance.getStartArrow() != LinkAppearance.ArrowType.NONE) {
			canvas.drawPath(arrow(start, middle, appearance.getStartArrow()), linePaint);
		}
		if (appearance.getEndArrow() != LinkAppearance.ArrowType.NONE) {
			canvas.drawPath(arrow(end, middle, appearance.getEndArrow()), linePaint);
		}

		Path path = new Path();
		path.moveTo(start.x, start.y);
		path.lineTo(middle.x, middle.y);
		path.lineTo(end.x, end.y);
		if (appearance.getLine() == LinkAppearance.LineType.DASHED) {
			canvas.drawPath(path, paint(paints.getLinkLineDashedPaint()));
		} else if (appearance.getLine() == LinkAppearance.LineType.DOTTED) {
			canvas.drawPath(path, paint(paints.getLinkLineDottedPaint()));
		} else {
			canvas.drawPath(path, linePaint);
		}
		canvas.drawCircle(middle.x, middle.y, LINK_HANDLE_RADIUS, paint(paints.getLinkBackgroundPaint()));

		String type = link.getType();
		if (Options.get().getShowTypes() && type != null && !type.isEmpty()) {
			canvas.drawText(type, middle.x + LINK_HANDLE_RADIUS, middle.y + TYPE_TEXT_SIZE, typePaint());
		}
	}

	/**
	 * The head of an arrow at the tip, its two sides turned 30 degrees either way from the line to
	 * the link's middle; a closed head is a triangle.
	 */
	private static Path arrow(PointJ tip, PointJ middle, LinkAppearance.ArrowType type) {
		Path path = new Path();
		double dx = middle.x - tip.x;
		double dy = middle.y - tip.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length == 0) {
			return path;
		}
		float[] side = new float[4];
		for (int i = 0; i < 2; i++) {
			double angle = i == 0 ? Math.PI / 6 : -Math.PI / 6;
			double x = dx * Math.cos(angle) - dy * Math.sin(angle);
			double y = dx * Math.sin(angle) + dy * Math.cos(angle);
			side[2 * i] = (float) (tip.x + x / length * ARROW_LENGTH);
			side[2 * i + 1] = (float) (tip.y + y / length * ARROW_LENGTH);
		}
		path.moveTo(side[0], side[1]);
		path.lineTo(tip.x, tip.y);
		path.lineTo(side[2], side[3]);
		if (type == LinkAppearance.ArrowType.CLOSED) {
			path.lineTo(side[0], side[1]);
		}
		return path;
	}

	/**
	 * The type label lies under the element, right-aligned with it.
	 */
	private void drawType(ITypableElement element, RectF r, Canvas canvas) {
		String type = element.getType();
		if (Options.get().getShowTypes() && type != null && !type.isEmpty()) {
			Paint typePaint = typePaint();
			canvas.drawText(type, r.right - typePaint.measureText(type), r.bottom + TYPE_TEXT_SIZE, typePaint);
		}
	}

	/**
	 * Text on its background, centred in the given boundaries.
	 */
	private void drawText(String text, RectJ boundaries, int color, Canvas canvas) {
		RectF r = rect(boundaries);
		canvas.drawRect(r, paint(paints.getTextElementBackgroundPaint()));
		Paint textPaint = new Paint(paint(paints.getTextElementPaint()));
		textPaint.setTextSize(paints.getTextElementPaint().getTextSize());
		textPaint.setColor(color);
		float x = r.centerX() - textPaint.measureText(text) / 2;
		float y = r.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(text, x, y, textPaint);
	}

	private void drawSelectionBorder(IElement element, Canvas canvas) {
		if (element instanceof Link) {
			PointJ middle = ((Link) element).getPoints()[1];
			canvas.drawCircle(middle.x, middle.y, LINK_HANDLE_RADIUS, paint(paints.getLinkBackgroundSelectedPaint()));
			canvas.drawCircle(middle.x, middle.y, LINK_HANDLE_RADIUS, paint(paints.getLinkSelectedBorderPaint()));
			return;
		}
		RectF r = rect(element instanceof Picture ? element.getBoundaries() : element.getVisibleBoundaries());
		r.inset(-Configurations.PADDING_SELECT, -Configurations.PADDING_SELECT);
		if (element instanceof TextBox) {
			// The line to the text box's parent, with a dot where it meets the parent.
			TextBox textBox = (TextBox) element;
			PointJ start = textBox.startPoint();
			PointJ end = textBox.endPoint();
			Paint linePaint = paint(paints.getTextElementLinePaint());
			canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
			canvas.drawCircle(start.x, start.y, 5, linePaint);
		}
		if (element instanceof TextBox || element instanceof TextField) {
			canvas.drawRect(r, paint(paints.getTextElementBackgroundSelectedPaint()));
		} else {
			canvas.drawRect(r, paint(paints.getSymbolBackgroundSelectedPaint()));
		}
		canvas.drawRect(r, paint(paints.getSymbolSelectedBorderPaint()));
	}

	private void drawLocked(IElement element, Canvas canvas) {
		Paint lockedPaint = paint(paints.getElementLockedPaint());
		if (element instanceof Link) {
			PointJ middle = ((Link) element).getPoints()[1];
			canvas.drawCircle(middle.x, middle.y, LINK_HANDLE_RADIUS, lockedPaint);
		} else {
			canvas.drawRect(rect(element.getVisibleBoundaries()), lockedPaint);
		}
	}

	/**
	 * The stroke being drawn, the figure being dragged or the rectangle being dragged.
	 */
	private void drawState(IInputState state, Canvas canvas) {
		if (state instanceof SketchState) {
			SketchState sketchState = (SketchState) state;
			if (!sketchState.isSketchEnded()) {
				drawPath(sketchState.getTracedPath(), sketchState.getTracedPath(), canvas);
			}
		} else if (state instanceof FigureDrawState) {
			FigureDrawState figureState = (FigureDrawState) state;
			drawPath(figureState.getFigure(figureState.getBoundaries(), figureState.getPoints()), figureState, canvas);
		} else if (state instanceof RectangleInput) {
			canvas.drawRect(rect(((RectangleInput) state).getBoundaries()), paint(paints.getSketchPaint()));
		}
	}

	/**
	 * @param key the object the path's Android paint is kept for
	 */
	private void drawPath(TracedPath path, Object key, Canvas canvas) {
		Paint paint = androidPaints.get(key);
		if (paint == null) {
			paint = ConverterPaintJ.getAndroidPaint(path.getPaint());
			androidPaints.put(key, paint);
		}
		canvas.drawPath(ConverterPath.getAndroidPath(path.getTrace()), paint);
	}

	private Paint typePaint() {
		Paint typePaint = new Paint(paint(paints.getSymbolTypePaint()));
		typePaint.setTextSize(TYPE_TEXT_SIZE);
		return typePaint;
	}

	private static Paint paint(PaintJ paint) {
		return ConverterPaintJ.getAndroidPaint(paint);
	}

	private static RectF rect(RectJ r) {
		return new RectF(r.left, r.top, r.right, r.bottom);
	}
}
