package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state ready to receive sketch input. It collects every stroke drawn while it is active in
 * one {@link TracedPath}. Running it hands the path to the controller, which turns it into a link
 * or a symbol. A platform subclass runs it once the waiting time after the last stroke has
 * passed; Controller.release() runs it at once. It runs only once, however often it is called.
 */
public class SketchState implements IInputState, Runnable {

	private static final Logger log = LoggerFactory.getLogger(SketchState.class);

	protected final Controller controller;

	private final TracedPath tracedPath = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());
	/**
	 * Set only by run(). After that the path is no longer drawn as pending, and the next down()
	 * hands over to a SelectState.
	 */
	private volatile boolean sketchEnded;
	private final PointJ startPoint = new PointJ();
	private final PointJ endPoint = new PointJ();

	public SketchState(Controller controller) {
		this.controller = controller;
	}

	@Override
	public IInputState down(float x, float y) {
		final IInputState state;
		// Once the sketch has been committed, a new touch starts a selection instead of extending
		// the committed path.
		if (sketchEnded) {
			state = new SelectState(controller).down(x, y);
		} else {
			log.debug(Logging.NEUTRAL, "Drawing on the canvas");
			tracedPath.moveTo(x, y);

			// Both points are reset on every stroke, so link detection sees only the last
			// stroke's ends.
			startPoint.set(x, y);
			endPoint.set(x, y);
			state = this;
		}
		return state;
	}

	@Override
	public IInputState move(float x, float y) {
		// Smooths the stroke: the previous point becomes the control point and the midpoint
		// becomes the end. For example, endPoint (0,0) and a new point (10,4) give a curve ending
		// at (5,2).
		tracedPath.quadTo(endPoint.x, endPoint.y, (endPoint.x + x) / 2, (endPoint.y + y) / 2);
		endPoint.set(x, y);
		return this;
	}

	@Override
	public IInputState up(float x, float y) {
		return move(x, y);
	}

	@Override
	public void run() {
		synchronized (this) {
			if (sketchEnded) {
				return;
			}
			sketchEnded = true;
		}
		if (!tracedPath.isEmpty()) {
			controller.addLinkOrSymbol(new PointJ(startPoint), new PointJ(endPoint), tracedPath);
		}
	}

	/**
	 * @return the path drawn so far, for views that show it while it is pending
	 */
	public TracedPath getTracedPath() {
		return tracedPath;
	}

	public boolean isSketchEnded() {
		return sketchEnded;
	}
}
