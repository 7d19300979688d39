package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * Class representing the state of the controller while a figure is drawn.
 */
public final class FigureDrawState extends RectangleInput {

	/**
	 * Enum representing the various figures.
	 */
	public enum Figure {
		/** Line figure. */
		LINE,
		/** Circle figure. */
		CIRCLE,
		/** Rectangle figure. */
		RECTANGLE,
		/** Triangle figure. */
		TRIANGLE,
		/** Rhombus figure. */
		RHOMBUS,
		/** Stickman figure. */
		MAN
	}

	/** Figure which will be drawn. */
	private final Figure figure;

	/** Controller to which the drawn figure is added. */
	private Controller controller;

	/**
	 * Instantiates a new figure draw state.
	 *
	 * @param figure figure which will be drawn
	 * @param inputController controller
	 */
	public FigureDrawState(final Figure figure, final Controller inputController) {
		this.figure = figure;
		controller = inputController;
	}

	/* (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.java.controllers.states.RectangleInput#complete(ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ, ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ[])
	 */
	@Override
	public IInputState complete(final RectJ boundaries, final PointJ[] points) {
		// Adds the figure built from the final boundaries, the same path the preview drew, and
		// then hands control back to selection.
		controller.addSymbol(getFigure(boundaries, points));
		return new SelectState(controller);
	}

	/**
	 * Gets the current traced path of the figure. A view draws it as the preview, with
	 * getBoundaries() and getPoints(), so the preview always matches what complete adds.
	 *
	 * @param boundaries of the figure
	 * @param points draw points of the figure
	 * @return path of the drawn figure
	 */
	public TracedPath getFigure(final RectJ boundaries, final PointJ[] points) {
		// A fresh path per call. A figure not handled by the switch yields an empty path.
		TracedPath path = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());

		// Draw Figure connected with path
		switch (figure) {
		case RECTANGLE:
			// Draw rectangle
			path.moveTo(boundaries.left, boundaries.top); // Move to TopLeft
			path.lineTo(boundaries.left, boundaries.bottom); // Line to
																	// BottomLeft
			path.lineTo(boundaries.right, boundaries.bottom); // Line to
																	// BottomRight
			path.lineTo(boundaries.right, boundaries.top); // Line to TopRight
			path.lineTo(boundaries.left, boundaries.top); // Line to TopLeft
			break;
		case CIRCLE:
			// Draw circle with 60 points
			path.reset();
			final int numPoints = 60;
			// The ellipse is inscribed in the boundaries and built from 60 segments, each 6
			// degrees apart.
			final double deltaRad = 2 * Math.PI / numPoints;
			final float radX = (boundaries.right - boundaries.left) / 2;
			final float radY = (boundaries.bottom - boundaries.top) / 2;
			// Starts at angle 0, the right-middle point (left + 2 * radX, top + radY).
			path.moveTo((float) (boundaries.left + radX + radX * Math.cos(0.0f)), (float) (boundaries.top + radY + radY * Math.sin(0.0f)));
			for (int i = 1; i < numPoints; i++) {
				final double rad = deltaRad * i;
				path.lineTo((float) (boundaries.left + radX + radX * Math.cos(rad)), (float) (boundaries.top + radY + radY * Math.sin(rad)));
			}
			// The loop stops at i = 59, so this line closes the outline back to the start point.
			path.lineTo((float) (boundaries.left + radX + radX * Math.cos(0.0f)), (float) (boundaries.top + radY + radY * Math.sin(0.0f)));
			break;
		case LINE:
			// Uses the raw touch points, not the boundaries, so a line is not widened to the
			// minimum size. It needs at least two points.
			path.lineFromTo(points[0].x, points[0].y, points[1].x, points[1].y);
			break;
		case TRIANGLE:
			// Draw isosceles triangle
			path.moveTo((boundaries.left + boundaries.right) / 2, boundaries.top); // Move to Top
			path.lineTo(boundaries.left, boundaries.bottom); // Line to BottomLeft
			path.lineTo(boundaries.right, boundaries.bottom); // Line to BottomRight
			path.lineTo((boundaries.left + boundaries.right) / 2, boundaries.top); // Line to Top
			break;
		case MAN:
			// Draw stickman
			final int numManPoints = 20;
			final double deltaManRad = 2 * Math.PI / numManPoints;
			// Lays the figure out on a 6 x 6 grid of width/6 by height/6 units. For a 60 x 60 box,
			// one unit is 10, so the head is centred at (30, 10) with radius 10.
			final float manRadx = (boundaries.right - boundaries.left) / 6;
			final float manRady = (boundaries.bottom - boundaries.top) / 6;
			// The head is a 20-segment ellipse centred on column 3, row 1, filling rows 0 to 2.
			path.moveTo((float) (boundaries.left + 3 * manRadx + manRadx * Math.cos(0.0f)), (float) (boundaries.top + manRady + manRady * Math.sin(0.0f)));
			for (int i = 1; i < numManPoints; i++) {
				final double rad = deltaManRad * i;
				path.lineTo((float) (boundaries.left + 3 * manRadx + manRadx * Math.cos(rad)), (float) (boundaries.top + manRady + manRady * Math.sin(rad)));
			}
			path.lineTo((float) (boundaries.left + 3 * manRadx + manRadx * Math.cos(0.0f)), (float) (boundaries.top + manRady + manRady * Math.sin(0.0f)));
			// Draw Body, Arms and Legs
			path.moveTo(boundaries.left + 3 * manRadx, boundaries.top + 2 * manRady);
			path.lineTo(boundaries.left + 3 * manRadx, boundaries.top + 4 * manRady);
			path.moveTo(boundaries.left + 3 * manRadx, boundaries.top + 4 * manRady);
			path.lineTo(boundaries.left + 2 * manRadx, boundaries.top + 6 * manRady);
			path.moveTo(boundaries.left + 3 * manRadx, boundaries.top + 4 * manRady);
			path.lineTo(boundaries.left + 4 * manRadx, boundaries.top + 6 * manRady);
			path.moveTo(boundaries.left + 3 * manRadx, boundaries.top + 3 * manRady);
			path.lineTo(boundaries.left + 2 * manRadx, boundaries.top + 2 * manRady);
			path.moveTo(boundaries.left + 3 * manRadx, boundaries.top + 3 * manRady);
			path.lineTo(boundaries.left + 4 * manRadx, boundaries.top + 2 * manRady);
			break;
		case RHOMBUS:
			// Draw rhombus
			path.moveTo((boundaries.left + boundaries.right) / 2, boundaries.top); // Move to Top
			path.lineTo(boundaries.left, (boundaries.top + boundaries.bottom) / 2); // Line to Left
			path.lineTo((boundaries.left + boundaries.right) / 2, boundaries.bottom); // Line to Bottom
			path.lineTo(boundaries.right, (boundaries.top + boundaries.bottom) / 2); // Line to Right
			path.lineTo((boundaries.left + boundaries.right) / 2, boundaries.top); // Line to Top
			break;
		default:
			break;
		}
		return path;
	}
}
