package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

/**
 * Scales the selected element while the scale handle is dragged. Each move gives the size change
 * in x and y, as on a joystick; lifting records the scaling and returns to selecting.
 */
public final class ScaleState implements IInputState {

	private final Controller controller;

	public ScaleState(Controller controller) {
		this.controller = controller;
	}

	@Override
	public IInputState down(float x, float y) {
		return this;
	}

	@Override
	public IInputState move(float x, float y) {
		controller.getModel().scaleSelectedElement(new PointJ(x, y));
		return this;
	}

	@Override
	public IInputState up(float x, float y) {
		controller.scaleFinished();
		return new SelectState(controller);
	}
}
