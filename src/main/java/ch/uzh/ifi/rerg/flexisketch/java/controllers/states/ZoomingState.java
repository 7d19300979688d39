/*
 * Input state held while the canvas is scrolled or zoomed: presses and moves are ignored, and a
 * release returns the state that was active before.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZoomingState implements IInputState {
	
	private static final Logger log = LoggerFactory.getLogger(ZoomingState.class);

	private final IInputState oldState;
	
	public ZoomingState(IInputState state) {
		// Wrapping a ZoomingState reuses its saved state, so zoom states never chain and a release
		// still returns the original state; only the first one logs.
		if (state instanceof ZoomingState)
			oldState = ((ZoomingState)state).oldState;
		else {
			oldState = state;
			log.debug(Logging.NEUTRAL, "Scrolling/Zooming the canvas");
		}
	}

	public IInputState down(float coord_x, float coord_y) {
		return this;
	}

	public IInputState move(float coord_x, float coord_y) {
		return this;
	}

	public IInputState up(float coord_x, float coord_y) {
		return oldState;
	}
}
