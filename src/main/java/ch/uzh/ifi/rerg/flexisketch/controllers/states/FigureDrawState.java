/*
 * Lets the user draw a predefined figure by dragging a rectangle. Both the live preview and the
 * final element come from getFigure, which builds a traced path fitted into the current boundaries
 * for the chosen Figure. On lift the path becomes a new Symbol, the addition is applied and
 * recorded for undo, and control returns to a select state.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

public final class FigureDrawState extends AbstractRectangleInput {

    final private Figure figure;

    public FigureDrawState(Figure figure) {
        this.figure = figure;
    }

    @Override
    public InputState complete(RectF boundaries) {
        // Convert figure path to Symbol and add to the canvas
        IElement symbol = new Symbol(getFigure(boundaries));
        Action addAction = new ActionAddElement(symbol);
        addAction.redo(Elements.getModel());
        UndoManager.getManager().addAction(addAction);
        return new SelectState();
    }

    @Override
    public void draw(Canvas canvas, RectF boundaries) {
        // Replaces the plain rectangle preview with the actual figure, rebuilt from the boundaries
        // on every draw.
        getFigure(boundaries).draw(canvas);
    }

    private TracedPath getFigure(RectF boundaries) {
        TracedPath figurePath = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());
        switch (figure) {
            // The boundaries are already normalized, so the line always runs from the top-left to
            // the bottom-right corner whatever the drag direction.
            case LINE:
                figurePath.moveTo(boundaries.left, boundaries.top);
                figurePath.lineTo(boundaries.right, boundaries.bottom);
                break;
            case CIRCLE:
                figurePath.reset();
                // a and b are the half-width and half-height, so the ellipse is inscribed in the
                // boundaries, drawn as 60 straight segments from angle 0 at the middle of the
                // right edge. For (0,0,100,40), a=50 and b=20, so the path starts at (100,20), and
                // i=15 gives alpha=pi/2, the point (50,40) on the bottom edge, since y grows
                // downward.
                float a = (boundaries.right - boundaries.left) / 2; // x dir
                float b = (boundaries.bottom - boundaries.top) / 2; // y dir
                figurePath.moveTo((float) (boundaries.left + a + a * Math.cos(0)),
                        (float) (boundaries.top + b + b * Math.sin(0)));
                for (int i = 1; i < 60; i++) {
                    double alpha = 2 * Math.PI * i / 60;
                    figurePath.lineTo((float) (boundaries.left + a + a * Math.cos(alpha)),
                            (float) (boundaries.top + b + b * Math.sin(alpha)));
                }
                figurePath.lineTo((float) (boundaries.left + a + a * Math.cos(0)),
                        (float) (boundaries.top + b + b * Math.sin(0)));
                break;
            case RECTANGLE:
                // Goes down the left edge, along the bottom, up the right edge and back to the
                // top-left corner to close the outline.
                figurePath.moveTo(boundaries.left, boundaries.top);
                figurePath.lineTo(boundaries.left, boundaries.bottom);
                figurePath.lineTo(boundaries.right, boundaries.bottom);
                figurePath.lineTo(boundaries.right, boundaries.top);
                figurePath.lineTo(boundaries.left, boundaries.top);
                break;
            case TRIANGLE:
                // The apex sits at the middle of the top edge and the base runs along the bottom
                // edge.
                figurePath.moveTo((boundaries.left + boundaries.right) / 2, boundaries.top);
                figurePath.lineTo(boundaries.left, boundaries.bottom);
                figurePath.lineTo(boundaries.right, boundaries.bottom);
                figurePath.lineTo((boundaries.left + boundaries.right) / 2, boundaries.top);
                break;
            case RHOMBUS:
                // Each corner lies at the middle of one side, traced top, left, bottom, right and
                // back to top.
                figurePath.moveTo((boundaries.left + boundaries.right) / 2, boundaries.top);
                figurePath.lineTo(boundaries.left, (boundaries.top + boundaries.bottom) / 2);
                figurePath.lineTo((boundaries.left + boundaries.right) / 2, boundaries.bottom);
                figurePath.lineTo(boundaries.right, (boundaries.top + boundaries.bottom) / 2);
                figurePath.lineTo((boundaries.left + boundaries.right) / 2, boundaries.top);
                break;
            case MAN:
                // The figure sits on a 6x6 grid of the boundaries, with a and b one sixth of the
                // width and height. The head is an ellipse of radii a and b centred at column 3,
                // row 1, in 20 segments, so it fills rows 0 to 2. For a 60x60 area a=b=10 and the
                // head centre is (left+30, top+10).
                a = (boundaries.right - boundaries.left) / 6; // x dir
                b = (boundaries.bottom - boundaries.top) / 6; // y dir
                figurePath.moveTo((float) (boundaries.left + 3 * a + a * Math.cos(0)),
                        (float) (boundaries.top + b + b * Math.sin(0)));
                for (int i = 1; i < 20; i++) {
                    double alpha = 2 * Math.PI * i / 20;
                    figurePath.lineTo((float) (boundaries.left + 3 * a + a * Math.cos(alpha)), (float) (boundaries.top + b + b * Math.sin(alpha)));
                }
                // This closes the head. Each stroke that follows starts with its own moveTo, so
                // the strokes stay separate: the body runs from row 2 to row 4, the legs from the
                // hip at row 4 to columns 2 and 4 at the bottom, and the arms from row 3 up to row
                // 2.
                figurePath.lineTo((float) (boundaries.left + 3 * a + a * Math.cos(0)),
                        (float) (boundaries.top + b + b * Math.sin(0)));
                // body
                figurePath.moveTo(boundaries.left + 3 * a, boundaries.top + 2 * b);
                figurePath.lineTo(boundaries.left + 3 * a, boundaries.top + 4 * b);
                // left leg
                figurePath.moveTo(boundaries.left + 3 * a, boundaries.top + 4 * b);
                figurePath.lineTo(boundaries.left + 2 * a, boundaries.top + 6 * b);
                // right leg
                figurePath.moveTo(boundaries.left + 3 * a, boundaries.top + 4 * b);
                figurePath.lineTo(boundaries.left + 4 * a, boundaries.top + 6 * b);
                // left arm
                figurePath.moveTo(boundaries.left + 3 * a, boundaries.top + 3 * b);
                figurePath.lineTo(boundaries.left + 2 * a, boundaries.top + 2 * b);
                // right arm
                figurePath.moveTo(boundaries.left + 3 * a, boundaries.top + 3 * b);
                figurePath.lineTo(boundaries.left + 4 * a, boundaries.top + 2 * b);
                break;
        }
        return figurePath;
    }


    public enum Figure {
        LINE, CIRCLE, RECTANGLE, TRIANGLE, RHOMBUS, MAN
    }
}
