package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.util.UserLogging;

public final class ZoomingState implements InputState {
	
	private final InputState oldState;
	
	public ZoomingState(InputState state) {
		// Nesting is flattened: zooming from a zoom keeps the original state, and the log entry is
		// written only once per gesture.
		if (state instanceof ZoomingState)
			oldState = ((ZoomingState)state).oldState;
		else {
			oldState = state;
			UserLogging.n("Scrolling/Zooming the canvas");
		}
	}

	public InputState down(float coord_x, float coord_y) {
		return this;
	}

	public InputState move(float coord_x, float coord_y) {
		return this;
	}

	public InputState up(float coord_x, float coord_y) {
		// Releasing returns to the state that was active before zooming.
		return oldState;
	}
	
	public void draw(Object canvasWrapper) {
		oldState.draw(canvasWrapper);
	}
}
