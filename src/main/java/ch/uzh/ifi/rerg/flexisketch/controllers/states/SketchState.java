package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * A state ready to receive sketch input. This state contains the
 * {@link TracedPath} received.
 */
public final class SketchState implements InputState, Runnable {

	/**
	 * Collects every stroke drawn while this state is active; run() turns the whole path into one
	 * Symbol or uses its bounds to accept a link.
	 */
	private final TracedPath tracedPath = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());
	/**
	 * Set only by run(). After that, draw() stops painting the path and the next down() hands over
	 * to a SelectState.
	 */
	private volatile boolean sketchEnded;
	private final PointF startPoint = new PointF();
	private final PointF endPoint = new PointF();
	/**
	 * Bound to the looper of the thread that creates this state, so run() executes on that thread.
	 */
	private final Handler handler = new Handler();

	@Override
	public InputState down(float x, float y) {
		final InputState state;
		// Once the sketch has been committed, a new touch starts a selection instead of extending
		// the committed path.
		if (sketchEnded) {
			state = new SelectState().down(x, y);
		} else {
		    UserLogging.s("Drawing on the canvas");
			// remove pending drawing-completed task
			handler.removeCallbacks(this);

			tracedPath.moveTo(x, y);

			// Both points are reset on every stroke, so link detection in run() sees only the last
			// stroke's ends.
			startPoint.set(x, y);
			endPoint.set(x, y);
			state = this;
		}
		return state;
	}

	@Override
	public InputState move(float x, float y) {
		// Smooths the stroke: the previous point becomes the control point and the midpoint
		// becomes the end. For example, endPoint (0,0) and a new point (10,4) give a curve ending
		// at (5,2).
		tracedPath.quadTo(endPoint.x, endPoint.y, (endPoint.x + x) / 2, (endPoint.y + y) / 2);
		endPoint.set(x, y);
		return this;
	}

	@Override
	public InputState up(float x, float y) {
		// start pending drawing-completed task
		handler.postDelayed(this, Options.get().getWaitingTime());
		return move(x, y);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!sketchEnded) {
			tracedPath.draw(canvas);
		}
	}

	@Override
	public void run() {
		sketchEnded = true;
		final Options options = Options.get();
		final boolean toLink = options.getLinking();
		if (toLink) {
			IElement firstElement = Elements.getModel().checkTouch(startPoint.x, startPoint.y);
			IElement secondElement = Elements.getModel().checkTouch(endPoint.x, endPoint.y);
			// if firstElement or secondElement is TextBox use parent Symbol
			firstElement = transformFromTextBox(firstElement);
			secondElement = transformFromTextBox(secondElement);

			// A null hit fails instanceof, so both ends must land on linkable elements.
			if (firstElement instanceof IElement.LinkableElement && secondElement instanceof IElement.LinkableElement) {
				if (firstElement != secondElement) {
					// The link should start and end within elements and the gesture should be contained in the both elements
					final RectF boundaries = firstElement.getBoundaries();
					boundaries.union(secondElement.getBoundaries());
					final RectF pathBoundaries = new RectF();
					tracedPath.computeBounds(pathBoundaries, true);
					// A duplicate link, by Link equality, falls through and the path becomes a
					// Symbol.
					if (boundaries.contains(pathBoundaries)
							&& !Elements.getModel().getElements().contains(new Link(firstElement, secondElement))) {
						createLink((IElement.LinkableElement) firstElement, (IElement.LinkableElement) secondElement);
						return;
					}
				}
			}
		}
		UserLogging.s("Drew a new Symbol on the sketch canvas");

		final Symbol symbol = new Symbol(tracedPath);
		final Action addAction = new ActionAddElement(symbol);
		// The action is applied before it is recorded, so the undo stack matches the model.
		addAction.redo(Elements.getModel());
		UndoManager.getManager().addAction(addAction);
		if (Options.get().getRecognize()) {
			TypeLibrary.getLibrary().recognizeSymbol(symbol);
		}
	}

	/**
	 * Method to convert child TextBox into Symbol
	 * @param element input IElement
	 * @return new IElement after transform
	 */
	private IElement transformFromTextBox(IElement element) {
		// A TextBox with no parent, a null, or any other element is returned unchanged.
		IElement newElement;
		if (element instanceof TextBox) {
			TextBox tb = (TextBox) element;
			if (tb.getParent() != null) {
				newElement = tb.getParent();
			} else {
				newElement = element;
			}
		} else {
			newElement = element;
		}
		return newElement;
	}

	/**
	 * Add a Link between two <code>LinkableElement</code>s to the Sketch's
	 * model and create the related action.
	 *
	 * @param a the first element
	 * @param b the second element
	 */
	private void createLink(IElement.LinkableElement a, IElement.LinkableElement b) {
		final Link newLink = new Link((IElement) a, (IElement) b);
		final Action addAction = new ActionAddElement(newLink);
		addAction.redo(Elements.getModel());
		UndoManager.getManager().addAction(addAction);
	}
}
