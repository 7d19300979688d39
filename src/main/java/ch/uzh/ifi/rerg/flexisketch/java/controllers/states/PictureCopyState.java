package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * The rectangle dragged in this state marks the part of a picture that is copied into a new
 * picture.
 */
public final class PictureCopyState extends RectangleInput {

	private final Controller controller;
	private final Picture element;

	public PictureCopyState(Controller controller, Picture element) {
		this.controller = controller;
		this.element = element;
	}

	@Override
	protected IInputState complete(RectJ boundaries, PointJ[] points) {
		// A rectangle that misses the picture copies nothing and returns to SelectState.
		if (element.getBoundaries().intersects(boundaries)) {
			controller.createCopyOfPicture(boundaries, element);
		}
		return new SelectState(controller);
	}
}
