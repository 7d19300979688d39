package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;

/**
 * A specialized state used to pause the current state while the user zooms.
 */
public final class ZoomingState implements InputState {

	private final InputState oldState;

	/**
	 * Constructs a new zooming state.
	 *
	 * @param oldState the old state.
	 */
	public ZoomingState(InputState oldState) {
		// Because this unwrapping always happens, oldState is never a ZoomingState, even when
		// zooms follow each other.
		if (oldState instanceof ZoomingState)
			this.oldState = ((ZoomingState) oldState).oldState;
		else
			this.oldState = oldState;
	}

	@Override
	public InputState down(float x, float y) {
		return this;
	}

	@Override
	public InputState move(float x, float y) {
		return this;
	}

	@Override
	public InputState up(float x, float y) {
		// Touches during the zoom are ignored, and lifting the finger resumes the paused state.
		return oldState;
	}

	@Override
	public void draw(Canvas canvas) {
		oldState.draw(canvas);
	}
}
