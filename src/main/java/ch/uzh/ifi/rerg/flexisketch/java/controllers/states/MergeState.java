package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;

/**
 * Holds the first element of a merge; the symbol tapped next is merged into it.
 */
public class MergeState implements IInputState {

	private final Controller controller;
	private final IMergableElement firstElement;

	public MergeState(Controller controller, IMergableElement firstElement) {
		this.controller = controller;
		this.firstElement = firstElement;
	}

	@Override
	public IInputState down(float x, float y) {
		return this;
	}

	@Override
	public IInputState move(float x, float y) {
		return this;
	}

	/**
	 * Merges with the symbol at the lift point, if there is one; then returns to selecting.
	 */
	@Override
	public IInputState up(float x, float y) {
		if (firstElement != null) {
			controller.mergeElement(x, y, firstElement);
		}
		return new SelectState(controller);
	}
}
